/*
 * Reads a license file of seven "key: value" lines and checks it against the configured version
 * and edition, its expiration date and an encoded key. verifyLicense first resets two static
 * BitSets to a fixed pattern. Each check then either clears a preset validation bit when it fails
 * or sets an error bit when it passes, and the codec sets further error bits as it runs. The
 * answer is whatever Verifier.verify returns for both sets, and getFailureMessage reads the same
 * validation bits to choose a message. Because the sets are static, every instance and the
 * reporter's startup check share them.
 */
package bumblebee;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Calendar;

/**
	License-related management.
*/
class LicenseManager {
	/**
	 * MSG_INVALID is also thrown by LicenseCodec and parseField.
	 */
	public static final String MSG_FILE_NOT_FOUND = "License file not found!";
	public static final String MSG_EXPIRED = "License expired!";
	public static final String MSG_INVALID = "License invalid!";
	
	// encryption-related constants
	protected static byte[] hashAlgorithmBytes = new byte[] { 'S', 'H', 'A', '-', '1' };
	protected static byte[] firstKeyBytes = new byte[] { 'K', 'E', 'Y', '1' };
	protected static byte[] secondKeyBytes = new byte[] { 'K', 'E', 'Y', '2' };
	/**
	 * Index 0 is the suffix that the codec expects after XOR decoding, and index 1 is the one it
	 * expects after the nibble swap.
	 */
	protected static String[] licenseKeys = new String[] {
                                LicenseCodec.toIsoString(firstKeyBytes),
	                        LicenseCodec.toIsoString(secondKeyBytes),
	                    };
	private BumbleBeeConfig config;
        /**
         * These are static but are assigned in the instance constructor, so they hold null until a
         * LicenseManager is created.
         */
        private static BitSet errorFlags;
        private static BitSet validationFlags;

	public LicenseManager() { this(new BumbleBeeConfig()); }
	public LicenseManager(BumbleBeeConfig config) { this.config = config;
                                      // Each new instance replaces the shared sets seen by every
                                      // other caller.
                                      this.errorFlags = new BitSet();
                                      this.validationFlags = new BitSet(); }

	/**
		Verify the license. Return whether the license is valid.
	*/
	public boolean checkLicense() {
		// Either returns the verification result or throws BumbleBeeException when the file cannot
		// be read or parsed.
		return verifyLicense(readLicenseFile());	
	}
	
    public boolean verifyLicense(final License license)  {
    
                // reset flags
                
                new Object() {
                        public void check(License license) {
                                // Only the static flag sets carry state between these one-shot
                                // anonymous checks.
                                resetFlags();
                        }
                }.check(license);
               
		// Check product
		
                new Object() {
                    public void check(License license) {
                        String version = configOf(LicenseManager.this).getVersion();
                            
                        // Example: product "1" with version "1.2" passes and sets error bit 0,
                        // while product "2" clears validation bit 1.
                        if (!version.startsWith(license.getProduct()))
                            peekValidationFlags().flip(1);
                        else
                            peekErrorFlags().flip(0);
                    }
                }.check(license);
                
                // Check edition

                new Object() {
                    public void check(License license) {
                        // The serial number must equal the edition exactly.
                        if (!license.getSerialNumber().equals(
                                                 configOf(LicenseManager.this).getEdition()))
                            peekValidationFlags().flip(3);
                        else
                            peekErrorFlags().flip(2);
                    }
                }.check(license);
    
                // Check license expiration
                
                new Object() {
                        public void check(License license) {
                                // A license that never expires sets the same bit 4 as an unexpired
                                // date.
                                if (license.isNeverExpires()) {
                                        peekErrorFlags().flip(4);
                                } else {
                                        Calendar now = Calendar.getInstance();
                                        // An expiration equal to the current time counts as
                                        // expired, because after is strict.
                                        if (!license.getExpiration().after(now)) {
                                            peekValidationFlags().flip(5);
                                        }
                                        else peekErrorFlags().flip(4);
                                }
                        }
                }.check(license);
            
                // Check license validation
            
                final String result =
                     new Object() {
                        public String check(License license) {
                            try {
                                // The codec shares the error set, so its internal flips of bits 6,
                                // 8, 10, 12 and 14 land there. On a full pass, error bits 0
                                // through 20 in steps of two are set and validation bits 0 through
                                // 11 stay set.
                                LicenseCodec codec = new LicenseCodec(LicenseManager.licenseKeys, peekErrorFlags());            
                                // A text that fails to unwrap makes validate throw
                                // BumbleBeeException, which ends verifyLicense at this point.
                                String encodedKey = codec.validate(license.toString());
                                if (!"".equals(encodedKey)
                                    && !encodedKey.equals(license.toString()))
                                            peekErrorFlags().flip(16);
                                else peekValidationFlags().flip(7);
                                
                                return encodedKey;
                            } catch (NoSuchAlgorithmException e) { throw new BumbleBeeException("Unsupported encryption algorithm!"); }
                        }
                    }.check(license);
                    
                new Object() {
                        public void check(String encodedKey, License license) {
                                // The digest from validate must match the license's key line byte
                                // for byte; a mismatch clears validation bit 9.
                                if (!MessageDigest.isEqual(LicenseCodec.toIsoBytes(encodedKey),
                                                           LicenseCodec.toIsoBytes(license.getLicenseKey())))
                                                           peekValidationFlags().flip(9);
                                else peekErrorFlags().flip(18);
                        }
                }.check(result,license);
            
                return Verifier.verify(errorFlags,validationFlags);
	}

	
	/**
		Read and parse the license file.
		
		@return the parsed license
		@throws BumbleBeeException if the license file cannot be read
	*/
	public License readLicenseFile() {
		FileReader freader = null;			
		License licenseInfo = new License();

		try {		
			// Any IOException, including a missing file, becomes a BumbleBeeException that starts
			// with MSG_FILE_NOT_FOUND.
			freader = new FileReader(getLicenseFile());
			
			licenseInfo = parseLicense(freader); 

        } catch (IOException e) {   
        
			throw new BumbleBeeException(LicenseManager.MSG_FILE_NOT_FOUND + ": " + e.getMessage());

		} finally { 
			try {
				// The reader is closed whether or not parsing succeeds.
				if (freader != null) freader.close();
			} catch (IOException e) { e.printStackTrace(); }
		}

		return licenseInfo;
	}
	
	public License parseLicense(Reader charReader) throws IOException {
		BufferedReader licenseStreamReader = new BufferedReader(charReader);
		License licenseInfo = new License();

		// Line position alone decides which field is set; key names are not checked and extra
		// lines are ignored.
		licenseInfo.setLicensee(parseField(licenseStreamReader.readLine()));
		licenseInfo.setCompany(parseField(licenseStreamReader.readLine()));
		licenseInfo.setEmail(parseField(licenseStreamReader.readLine()));
		licenseInfo.setProduct(parseField(licenseStreamReader.readLine()));
		licenseInfo.setSerialNumber(parseField(licenseStreamReader.readLine()));
		licenseInfo.setExpiration(parseField(licenseStreamReader.readLine()));
		licenseInfo.setLicenseKey(parseField(licenseStreamReader.readLine()));
		
		return licenseInfo;
	}

	private String parseField(String fieldLine) {
		String stringValue = "";

		// A file with fewer than seven lines reaches this null check.
		if (fieldLine == null) throw new BumbleBeeException(LicenseManager.MSG_INVALID);
		// index of the first ": " is the end of the key
		int rhsIndex = fieldLine.indexOf(": ");
		if (rhsIndex < 0) throw new BumbleBeeException(LicenseManager.MSG_INVALID);
		// The value is everything after the first ": ", so "Product: 1.2" gives "1.2".
		stringValue = fieldLine.substring(rhsIndex + 2);
		return stringValue;
	}


	/**
	 Get the handle to the license file in the BumbleBee home directory. Does not check for the
	 file's existence.
	*/	
	public File getLicenseFile() {
		return config.getLicenseFile();
	}
   
	public String readLicenseText() {
	    try { 
			File lfile = getLicenseFile();
			byte[] buffer = new byte[(int) lfile.length()];
			DataInputStream licenseFileStream = new DataInputStream(new FileInputStream(lfile));
			
			licenseFileStream.readFully(buffer);
            licenseFileStream.close();
            // Any failure returns the not-found message text instead of throwing.
            return LicenseCodec.toIsoString(buffer);
            
        } catch (Exception e) { return MSG_FILE_NOT_FOUND; }
    } 

        public static BitSet getErrorFlags() { return errorFlags; }

        public static BitSet getValidationFlags() { return validationFlags; }

        public static void resetFlags() {
            errorFlags.clear();
            // Starting pattern: the error set holds only bit 20 and the validation set holds bits
            // 0 through 11, since the upper bound 12 is exclusive.
            errorFlags.set(20,true);
            validationFlags.clear();
            validationFlags.set(0,12,true);
        }
        
        
        public static String getFailureMessage() {
            // An empty validation set gives the invalid message. Otherwise a cleared bit 5, left
            // by an expired date, gives the expired message.
            if (validationFlags.cardinality() == 0) {
                return MSG_INVALID;
            }
            if (!(validationFlags.get(5))) {
                return MSG_EXPIRED;
            }
            else {
                return MSG_INVALID;
            }
        }
        
        static BitSet peekErrorFlags() {
            // Returns the live set, which the checks and the codec modify in place.
            return errorFlags;
        }

        static BitSet peekValidationFlags() {
            return validationFlags;
        }
        
        static BumbleBeeConfig configOf(LicenseManager manager) {
            // Lets the anonymous checks reach this instance's config.
            return manager.config;
        }
}
