/*
 * Sets the effective key bits of the inherited RC2 spec to 22.
 */
package QuateMex;

class FixedKeyLengthParams extends BaseRc2Spec {
	public FixedKeyLengthParams() {
		effectiveKeyBits = 22;
	}
}
