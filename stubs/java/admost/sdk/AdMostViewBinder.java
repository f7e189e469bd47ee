// Stand-in for the AdMost SDK: maps a native ad layout's view ids; kept for the shape only (no ad is
// ever bound).
package admost.sdk;

public final class AdMostViewBinder {

    private AdMostViewBinder() {
    }

    public static final class Builder {

        public Builder(int layoutId) {
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder attributionId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder isRoundedMode(boolean rounded) {
            return this;
        }

        public AdMostViewBinder build() {
            return new AdMostViewBinder();
        }
    }
}
