package instagram.photo.video.downloader.repost.insta.captioncreator

/**
 * The caption styles. A style is an alphabet: the letters that stand for "a".."z", then
 * (optionally) "A".."Z", then (optionally) "0".."9", one code point each. A letter the alphabet
 * does not reach stays as it is, except that a style of lower case only also writes the capitals.
 * The styles from Remote Config `fonts` (the three maps, name to alphabet) come after the own ones.
 */
class Functions() {

    /**
     * The activity creates this and drops it, so the maps are kept for every later Functions().
     */
    constructor(cool: HashMap<String, String>, fancy: HashMap<String, String>, formal: HashMap<String, String>) : this() {
        remoteStyles = listOf(cool, fancy, formal).flatMap { it.toSortedMap().values }.filter { it.isNotEmpty() }
    }

    /**
     * The text written in each style, own styles first.
     */
    fun changeStyleOriginal(text: String): ArrayList<String> {
        return ArrayList((OWN_STYLES + remoteStyles).map { write(text, it) })
    }

    private fun write(text: String, style: String): String {
        val letters = style.codePoints().toArray()
        val out = StringBuilder()
        for (c in text) {
            var i = PLAIN.indexOf(c)
            if (i in 26..51 && letters.size < 52) i -= 26
            if (i >= 0 && i < letters.size) out.appendCodePoint(letters[i]) else out.append(c)
        }
        return out.toString()
    }

    companion object {
        private const val PLAIN = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

        private var remoteStyles: List<String> = emptyList()

        /**
         * An alphabet from the first code points of a Unicode letter block; [digits] 0 keeps
         * plain digits; [fixes] holds pairs (plain letter, its letter) for the block's holes.
         */
        private fun block(upper: Int, lower: Int, digits: Int = 0, fixes: String = ""): String {
            val out = StringBuilder()
            for (i in 0 until 26) out.appendCodePoint(lower + i)
            for (i in 0 until 26) out.appendCodePoint(upper + i)
            for (i in 0 until 10) out.appendCodePoint(if (digits == 0) '0'.code + i else digits + i)
            var style = out.toString()
            for (i in fixes.indices step 2) {
                val at = style.offsetByCodePoints(0, PLAIN.indexOf(fixes[i]))
                style = style.substring(0, at) + fixes[i + 1] + style.substring(style.offsetByCodePoints(at, 1))
            }
            return style
        }

        private val OWN_STYLES = listOf(
            block(0x1D400, 0x1D41A, 0x1D7CE),                         // bold
            block(0x1D434, 0x1D44E, fixes = "hℎ"),                     // italic
            block(0x1D468, 0x1D482),                                  // bold italic
            block(0x1D4D0, 0x1D4EA),                                  // bold script
            block(0x1D56C, 0x1D586),                                  // bold fraktur
            block(0x1D538, 0x1D552, 0x1D7D8, "CℂHℍNℕPℙQℚRℝZℤ"),        // double-struck
            block(0x1D5D4, 0x1D5EE, 0x1D7EC),                         // sans-serif bold
            block(0x1D608, 0x1D622),                                  // sans-serif italic
            block(0x1D670, 0x1D68A, 0x1D7F6),                         // monospace
            block(0x24B6, 0x24D0, 0x245F, "0⓪"),                      // circled
            block(0xFF21, 0xFF41, 0xFF10),                            // full width
            "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ"                             // small capitals
        )
    }
}
