// Stand-in for Nachos' NachoTextView (com.hootsuite.nachos): an EditText where typing a terminator
// character turns the text before it (back to the previous chip) into a chip.
package com.hootsuite.nachos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NachoTextView extends AppCompatEditText {

    private final Set<Character> terminators = new HashSet<>();
    private ColorStateList chipBackground = ColorStateList.valueOf(0xFFE0E0E0);
    private int chipTextColor;
    private boolean chipifying;

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        chipTextColor = getCurrentTextColor();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                chipify(s);
            }
        });
    }

    /**
     * Makes the character a terminator. The app passes behaviour 2 (chipify the text up to the
     * terminator), which is what every terminator does here, so the value is not kept.
     */
    public void addChipTerminator(char character, int behavior) {
        terminators.add(character);
    }

    public ColorStateList getChipBackground() {
        return chipBackground;
    }

    public void setChipBackground(ColorStateList background) {
        chipBackground = background;
        recolorChips();
    }

    public int getChipTextColor() {
        return chipTextColor;
    }

    public void setChipTextColor(int color) {
        chipTextColor = color;
        recolorChips();
    }

    /** The chips in text order. */
    public List<Chip> getAllChips() {
        Editable text = getText();
        if (text == null) {
            return new ArrayList<>();
        }
        Chip[] chips = text.getSpans(0, text.length(), Chip.class);
        Arrays.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return new ArrayList<>(Arrays.asList(chips));
    }

    /** Replaces the text with one chip per value. */
    public void setText(List<String> chipValues) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (chipValues != null) {
            for (String value : chipValues) {
                int start = builder.length();
                builder.append(value).append(' ');
                builder.setSpan(new Chip(value, chipBackground, chipTextColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }

    private void recolorChips() {
        for (Chip chip : getAllChips()) {
            chip.setColors(chipBackground, chipTextColor);
        }
        invalidate();
    }

    private void chipify(Editable s) {
        if (chipifying) {
            return;
        }
        chipifying = true;
        try {
            int end;
            while ((end = nextTerminator(s)) >= 0) {
                int start = 0;
                for (Chip chip : s.getSpans(0, end, Chip.class)) {
                    int chipEnd = s.getSpanEnd(chip);
                    if (chipEnd <= end && chipEnd > start) {
                        start = chipEnd;
                    }
                }
                String token = s.subSequence(start, end).toString().trim();
                if (token.isEmpty()) {
                    s.delete(start, end + 1);
                } else {
                    s.replace(start, end + 1, token + " ");
                    s.setSpan(new Chip(token, chipBackground, chipTextColor), start,
                            start + token.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } finally {
            chipifying = false;
        }
    }

    /** The first terminator character that is not inside a chip, or -1. */
    private int nextTerminator(Editable s) {
        Chip[] chips = s.getSpans(0, s.length(), Chip.class);
        for (int i = 0; i < s.length(); i++) {
            if (!terminators.contains(s.charAt(i))) {
                continue;
            }
            boolean inChip = false;
            for (Chip chip : chips) {
                if (s.getSpanStart(chip) <= i && i < s.getSpanEnd(chip)) {
                    inChip = true;
                    break;
                }
            }
            if (!inChip) {
                return i;
            }
        }
        return -1;
    }
}
