package ir.elronex.jadval2.puzzle;

/**
 * Turns Persian letters into their joined presentation forms, since the fonts hold those forms
 * and the text is drawn without a shaping engine.
 */
public class PersianReshape {

	/**
	 * Each row: a letter, then its isolated and final forms and, for letters that join to the
	 * letter after them, their initial and medial forms. Hamza has an isolated form only.
	 */
	private static final char[][] FORMS = {
			{ '\u0621', '\uFE80' },
			{ '\u0622', '\uFE81', '\uFE82' },
			{ '\u0623', '\uFE83', '\uFE84' },
			{ '\u0624', '\uFE85', '\uFE86' },
			{ '\u0625', '\uFE87', '\uFE88' },
			{ '\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C' },
			{ '\u0627', '\uFE8D', '\uFE8E' },
			{ '\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92' },
			{ '\u0629', '\uFE93', '\uFE94' },
			{ '\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98' },
			{ '\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C' },
			{ '\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0' },
			{ '\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4' },
			{ '\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8' },
			{ '\u062F', '\uFEA9', '\uFEAA' },
			{ '\u0630', '\uFEAB', '\uFEAC' },
			{ '\u0631', '\uFEAD', '\uFEAE' },
			{ '\u0632', '\uFEAF', '\uFEB0' },
			{ '\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4' },
			{ '\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8' },
			{ '\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC' },
			{ '\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0' },
			{ '\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4' },
			{ '\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8' },
			{ '\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC' },
			{ '\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0' },
			{ '\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4' },
			{ '\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8' },
			{ '\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC' },
			{ '\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0' },
			{ '\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4' },
			{ '\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8' },
			{ '\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC' },
			{ '\u0648', '\uFEED', '\uFEEE' },
			{ '\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4' },
			{ '\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59' },
			{ '\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D' },
			{ '\u0698', '\uFB8A', '\uFB8B' },
			{ '\u06A9', '\uFB8E', '\uFB8F', '\uFB90', '\uFB91' },
			{ '\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95' },
			{ '\u06CC', '\uFBFC', '\uFBFD', '\uFBFE', '\uFBFF' } };

	private static final int ISOLATED = 1, FINAL = 2, INITIAL = 3, MEDIAL = 4;

	private static final char LAM = '\u0644';

	/**
	 * Each row: an alef form, then the isolated and final forms of lam joined with it.
	 */
	private static final char[][] LAM_ALEF = {
			{ '\u0622', '\uFEF5', '\uFEF6' },
			{ '\u0623', '\uFEF7', '\uFEF8' },
			{ '\u0625', '\uFEF9', '\uFEFA' },
			{ '\u0627', '\uFEFB', '\uFEFC' } };

	/**
	 * Returns the text with every letter in the form its neighbours call for, in logical order.
	 */
	public static String reshape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		// Whether the letter written last joins to the one after it.
		boolean joinsBefore = false;
		for (int i = 0, len = text.length(); i < len; i++) {
			char[] forms = find(FORMS, text.charAt(i));
			if (forms == null) {
				sb.append(text.charAt(i));
				joinsBefore = false;
				continue;
			}
			char[] next = i + 1 < len ? find(FORMS, text.charAt(i + 1)) : null;
			if (forms[0] == LAM && next != null) {
				char[] lamAlef = find(LAM_ALEF, next[0]);
				if (lamAlef != null) {
					sb.append(joinsBefore ? lamAlef[FINAL] : lamAlef[ISOLATED]);
					joinsBefore = false;
					i++;
					continue;
				}
			}
			boolean before = joinsBefore && forms.length > FINAL;
			boolean after = forms.length > INITIAL && next != null && next.length > FINAL;
			sb.append(forms[before ? (after ? MEDIAL : FINAL) : (after ? INITIAL : ISOLATED)]);
			joinsBefore = after;
		}
		return sb.toString();
	}

	/**
	 * The table's row for the letter, or null.
	 */
	private static char[] find(char[][] table, char letter) {
		for (char[] row : table) {
			if (row[0] == letter) {
				return row;
			}
		}
		return null;
	}
}
