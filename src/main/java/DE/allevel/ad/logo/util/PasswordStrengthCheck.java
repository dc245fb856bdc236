package DE.allevel.ad.logo.util;

/**
 * Password strength component manager. This component obtain password score and level
 * 
 * 
 */
public class PasswordStrengthCheck {

	/**
	 * <p>
	 * Password strength level
	 * </p>
	 * 
	 */
	public enum LEVEL {
		/** Weak */
		WEAK,
		/** midium */
		MIDIUM,
		/** strong */
		STRONG,
		/** very strong */
		VERY_STRONG,
		/** extremely strong */
		EXTREMELY_STRONG
	};

	/** null. */
	final public static int ERROR_NULL = -1;

	/** less than min length . */
	final public static int ERROR_LESS_THAN_MIN_LENGTH = -2;

	/** more than max length . */
	final public static int ERROR_MORE_THAN_MAX_LENGTH = -3;

	/** less than min character type . */
	final public static int ERROR_LESS_THAN_TYPE_COUNT = -4;

	// default length base score
	private final static int LENGTH_BASE_SCORE_0 = 0;
	/**
	 * Both tables are indexed by the number of character classes present; 4 or more uses the last
	 * entry.
	 */
	private final static int LENGTH_BASE_SCORE_1 = 4;
	private final static int LENGTH_BASE_SCORE_2 = 5;
	private final static int LENGTH_BASE_SCORE_3 = 6;
	private final static int LENGTH_BASE_SCORE_4 = 7;

	// default character base score
	private final static int CHARACTER_BASE_SCORE_0 = 0;
	private final static int CHARACTER_BASE_SCORE_1 = 0;
	private final static int CHARACTER_BASE_SCORE_2 = 10;
	private final static int CHARACTER_BASE_SCORE_3 = 20;
	private final static int CHARACTER_BASE_SCORE_4 = 30;

	// default max length
	private final static int DEFAULT_MAX_LENGTH = 10;
	// default min length
	private final static int DEFAULT_MIN_LENGTH = 0;
	// default min character type count
	private final static int DEFAULT_MIN_CHARACTER_TYPE = 0;
	// max length of password
	private int maxLength = DEFAULT_MAX_LENGTH;
	// min length of password
	private int minLength = DEFAULT_MIN_LENGTH;
	// min character type count of password
	private int minCharacterType = DEFAULT_MIN_CHARACTER_TYPE;

	private static PasswordStrengthCheck instance = null;

	private PasswordStrengthCheck() {
	}

	/**
	 * get the component manager instance
	 * 
	 * @return component manager instance;
	 */
	public static PasswordStrengthCheck getInstance() {
		// Double-checked creation of the single shared instance.
		if (instance == null)
			synchronized (PasswordStrengthCheck.class) {
				if (instance == null)
					instance = new PasswordStrengthCheck();
			}
		return instance;
	}

	/**
	 * get the strength level of the password(String password based)
	 * 
	 * @param password
	 *            the password to be checked
	 * @param minLength
	 *            min length of password
	 * @param maxLength
	 *            max length of password
	 * @param minCharacterType
	 *            min character type count of password
	 * @return the strength level of the password
	 * @throws ErrorCodeException
	 *             if the password is illegal
	 */
	public synchronized LEVEL getPasswordStrengthLevel(String password, int minLength, int maxLength, int minCharacterType)
			throws ErrorCodeException {
		// The limits are stored on the shared instance, so they must be set and scored under the
		// same lock; the one-argument overload then resets them.
		updatePasswordCheckParams(minLength, maxLength, minCharacterType);
		return getPasswordStrengthLevel(password);
	}
	
	/**
	 * Get the strength level of the password(char[] password based). A null password is checked as an empty one.
	 * 
	 * @see #getPasswordStrengthLevel(String, int, int, int)
	 */
	public synchronized LEVEL getPasswordStrengthLevel(char[] password, int minLength, int maxLength, int minCharacterType)
			throws ErrorCodeException {
		if (password == null) {
			return getPasswordStrengthLevel("", minLength, maxLength, minCharacterType);
		}
		
		return getPasswordStrengthLevel(String.valueOf(password), minLength, maxLength, minCharacterType);
	}

	/**
	 * Get the strength level of the password(String password based)
	 * 
	 * @param password
	 *            the password to be checked
	 * @return the strength level of the password
	 * @throws ErrorCodeException
	 *             if the password is illegal
	 */
	public synchronized LEVEL getPasswordStrengthLevel(String password) throws ErrorCodeException {
		int score = getPasswordScore(password);
		// Defaults are restored before any error is thrown, so a later one-argument call always
		// checks against max 10, min 0 and no required character types.
		clearPasswordCheckParams();
		if (score < 0) {
			// The negative code from the checks is carried unchanged in the exception.
			throw new ErrorCodeException(score);
		}

		if (score >= 0 && score <= 20)
			return LEVEL.WEAK;

		if (score > 20 && score <= 40)
			return LEVEL.MIDIUM;

		if (score > 40 && score <= 60)
			return LEVEL.STRONG;

		if (score > 60 && score <= 80)
			return LEVEL.VERY_STRONG;

		// Every score above 80 lands here.
		return LEVEL.EXTREMELY_STRONG;
	}
	
	/**
	 * Get the strength level of the password(char[] password based). A null password is checked as an empty one.
	 * 
	 * @see #getPasswordStrengthLevel(String)
	 */
	public synchronized LEVEL getPasswordStrengthLevel(char[] password) throws ErrorCodeException {
		if (password == null) {
			return getPasswordStrengthLevel("");
		}
		
		return getPasswordStrengthLevel(String.valueOf(password));
	}

	// Update the params of password security check
	private void updatePasswordCheckParams(final int minLength, final int maxLength, final int minCharacterType) {
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.minCharacterType = minCharacterType;
	}

	// Clear the params of password security check
	private void clearPasswordCheckParams() {
		maxLength = DEFAULT_MAX_LENGTH;
		minLength = DEFAULT_MIN_LENGTH;
		minCharacterType = DEFAULT_MIN_CHARACTER_TYPE;
	}

	// Calculate the score of the input password String based on the defined rule
	private int getPasswordScore(String password) {
		int checkNumber = checkPassword(password);
		if (checkNumber < 0) {
			return checkNumber;
		}

		int[] variations = calculateVariationCount(password);
		int characterCount = calculateCharacterCount(variations);

		// characterCount is the number of classes present, 0 to 4, so a minCharacterType above 4
		// rejects every password.
		if (characterCount < minCharacterType) {
			return ERROR_LESS_THAN_TYPE_COUNT;
		}

		int characterBaseScore = getCharacterBaseScore(characterCount);
		float lengthBaseScore = getLengthBaseScore(characterCount);

		// The sum is truncated, not rounded. Example: 8 characters, 3 types, maxLength 10: 20 + 8
		// * 6 = 68, which is VERY_STRONG. Because length <= maxLength, the score is at most 30 +
		// 70 = 100.
		int score = (int) (characterBaseScore + password.length() * lengthBaseScore);
		return score;
	}

	// Check the input password
	private int checkPassword(final String password) {
		// Null and empty give the same code; the char[] overloads turn null into "" and so also
		// end here.
		if (password == null || password.isEmpty())
			return ERROR_NULL;
		if (password.length() < minLength)
			return ERROR_LESS_THAN_MIN_LENGTH;
		if (password.length() > maxLength)
			return ERROR_MORE_THAN_MAX_LENGTH;
		return 0;
	}

	/*
	 * Calculate the variations count of variation type: Digits only Lowers only Uppers only Punctuation
	 */
	private int[] calculateVariationCount(final String password) {
		int length = password.length();

		int[] variations = { 0, 0, 0, 0 };

		for (int i = 0; i < length; i++) {
			char c = password.charAt(i);
			// count digits
			if (Character.isDigit(c)) {
				variations[0]++;
			}
			// count lowers
			else if (Character.isLowerCase(c)) {
				variations[1]++;
			}
			// count uppers
			else if (Character.isUpperCase(c)) {
				variations[2]++;
			}
			// count punctuation
			else {
				// Anything that is not a digit, lower case or upper case letter lands here,
				// including spaces and letters that have no case.
				variations[3]++;
			}
		}
		return variations;
	}

	// Calculate the count of character type of the input password
	private int calculateCharacterCount(final int[] variations) {
		if (variations == null || variations.length < 1)
			return 0;
		int characterCount = 0;
		for (int i : variations) {
			if (i > 0) {
				characterCount++;
			}
		}
		return characterCount;
	}

	// Get length base score
	private float getLengthBaseScore(final int characterCount) {
		float lengthBaseScore = 0;
		if (characterCount == 0) {
			lengthBaseScore = LENGTH_BASE_SCORE_0;
		} else if (characterCount == 1) {
			lengthBaseScore = LENGTH_BASE_SCORE_1;
		} else if (characterCount == 2) {
			lengthBaseScore = LENGTH_BASE_SCORE_2;
		} else if (characterCount == 3) {
			lengthBaseScore = LENGTH_BASE_SCORE_3;
		} else {
			lengthBaseScore = LENGTH_BASE_SCORE_4;
		}

		// Scales the per-character score so a password of exactly maxLength earns base * 10.
		// Example: 3 character types, maxLength 10: 6 * 10 / 10 = 6 per character. checkPassword
		// has already rejected every password when maxLength is below 1, so the divisor is at
		// least 1 here.
		lengthBaseScore = lengthBaseScore * 10 * 1 / maxLength;
		return lengthBaseScore;
	}

	// Get character base score
	private int getCharacterBaseScore(final int characterCount) {
		if (characterCount == 0)
			return CHARACTER_BASE_SCORE_0;
		else if (characterCount == 1)
			return CHARACTER_BASE_SCORE_1;
		else if (characterCount == 2)
			return CHARACTER_BASE_SCORE_2;
		else if (characterCount == 3)
			return CHARACTER_BASE_SCORE_3;
		else
			return CHARACTER_BASE_SCORE_4;
	}

	/**
	 * <p>
	 * The password error code exception. The exception class include error code in exception instance
	 * </p>
	 * 
	 */
	public class ErrorCodeException extends Exception {

		private static final long serialVersionUID = -50433460630714312L;

		private int errorCode;

		/**
		 * Construct a exception instance
		 * 
		 * @param param
		 *            error code to be kept in exception instance
		 */
		public ErrorCodeException(int param) {
			errorCode = param;
		}

		/**
		 * get the error code
		 * 
		 * @return the error code param
		 */
		public int getValue() {
			return errorCode;
		}
	}

}
