// Stand-in for AdMob's AdRequest and its Builder (com.google.android.gms.ads; no registry serves
// it): a request carrying the tag-for-child-directed-treatment flag.
package com.google.android.gms.ads;

public final class AdRequest {

    private final boolean _tagForChildDirectedTreatment;

    private AdRequest(boolean tagForChildDirectedTreatment) {
        _tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public boolean isTagForChildDirectedTreatment() {
        return _tagForChildDirectedTreatment;
    }

    public static final class Builder {

        private boolean _tagForChildDirectedTreatment;

        public Builder tagForChildDirectedTreatment(boolean value) {
            _tagForChildDirectedTreatment = value;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(_tagForChildDirectedTreatment);
        }
    }
}
