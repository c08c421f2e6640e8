// Stand-in for the maker's privacy-policy library (com.prisario.privacy): settings of the consent
// dialog, the same as those of the policy screen.
package com.prisario.privacy;

public class PrivacyPolicyConfig extends PrivacyPolicyParams {
}
