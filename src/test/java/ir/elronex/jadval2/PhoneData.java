package ir.elronex.jadval2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import ir.elronex.jadval2.android.util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone holds for the game before and after it runs: its preferences, its saved answers
 * and the apps installed beside it.
 */
public class PhoneData {

	/**
	 * The market app's package.
	 */
	public static final String MARKET = "com.farsitel.bazaar";

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private static File answers(int level) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "userAnswers/" + level + ".txt");
	}

	public static void saveAnswers(int level, String letters) throws Exception {
		answers(level).getParentFile().mkdirs();
		Files.write(answers(level).toPath(), letters.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Asserts the level's saved answers are these letters, once the game's background writer
	 * has had time to save them.
	 */
	public static void assertSaved(int level, String letters) throws Exception {
		String saved = null;
		for (int i = 0; i < 100 && !letters.equals(saved); i++) {
			Thread.sleep(20);
			saved = answers(level).exists() ? new String(Files.readAllBytes(answers(level).toPath()), StandardCharsets.UTF_8) : null;
		}
		assertEquals(letters, saved);
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * The market takes the next purchase of sku as paid. The billing stand-in keeps its paid
	 * products private: only a test marks one, from here.
	 */
	@SuppressWarnings("unchecked")
	public static void markPaid(String sku) throws Exception {
		Field paidSkus = IabHelper.class.getDeclaredField("paidSkus");
		paidSkus.setAccessible(true);
		((Set<String>) paidSkus.get(null)).add(sku);
	}
}
