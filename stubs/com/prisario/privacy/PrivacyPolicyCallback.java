// Stand-in for the maker's privacy-policy library (com.prisario.privacy): consent dialog callback.
package com.prisario.privacy;

public interface PrivacyPolicyCallback {

    PrivacyPolicyConfig createConfig();

    void onAgreed();
}
