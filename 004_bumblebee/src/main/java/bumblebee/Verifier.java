package bumblebee;

import java.util.BitSet;

/**
 * Checks the flags a license check leaves behind.
 */
class Verifier {

  /**
   * True only for the state a fully valid license leaves: every check flipped its even error bit
   * (0 to 18, next to bit 20 from the reset) and no check cleared a validation bit (0 to 11).
   */
  static boolean verify(BitSet errorFlags, BitSet validationFlags) {
    if (errorFlags == null || validationFlags == null) {
      return false;
    }
    BitSet passed = new BitSet();
    for (int bit = 0; bit <= 20; bit += 2) {
      passed.set(bit);
    }
    BitSet valid = new BitSet();
    valid.set(0, 12);
    return passed.equals(errorFlags) && valid.equals(validationFlags);
  }

}
