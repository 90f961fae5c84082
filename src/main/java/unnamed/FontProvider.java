/*
 * Loads the app's three font files from assets once and hands out cached typefaces by style. Both
 * static blocks run on first use of the class, fonts first. They read the application instance
 * from ZodiacApp, so that instance must exist before anything touches FontProvider. getTypeface
 * only picks a preloaded field and does no loading per call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.mivelor.zodiac.ZodiacApp;

import org.jetbrains.annotations.NotNull;

public final class FontProvider {

	/*
	FONT STYLES
	*/
	public enum FontStyle {
		REGULAR, REGULAR_BOLD,
		MEDIUM, MEDIUM_BOLD,
		BOLD, BOLD_BOLD
	}

	/*
	ASSETS & FONTS
	*/
	private static final AssetManager assets;

	private static final Typeface regular;

	private static final Typeface regularBold;

	private static final Typeface medium;

	private static final Typeface mediumBold;

	private static final Typeface bold;

	private static final Typeface boldBold;

	/*
	PUBLIC METHODS
	 */
	@NotNull
	public final Typeface getTypeface(@NotNull FontProvider.FontStyle style) {
		Intrinsics.checkNotNullParameter(style, "style");
		Typeface result;
		// Each of the six constants maps to one field, and a null field throws with that field's
		// label. The default branch runs only for a constant added to FontStyle without a case
		// here.
		switch (style) {
			case REGULAR: {
				result = regular;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_regular");
				break;
			}
			case REGULAR_BOLD: {
				result = regularBold;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_regular_bold");
				break;
			}
			case MEDIUM: {
				result = medium;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_medium");
				break;
			}
			case MEDIUM_BOLD: {
				result = mediumBold;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_medium_bold");
				break;
			}
			case BOLD: {
				result = bold;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_bold");
				break;
			}
			case BOLD_BOLD: {
				result = boldBold;
				Intrinsics.checkNotNullExpressionValue(result, "poppins_bold_bold");
				break;
			}
			default: { throw new NoWhenBranchMatchedException(); }
		} return result;
	}

	/*
	PRIVATE CONSTRUCTOR
	*/
	private FontProvider() {
	}

	static {
		Context appContext = ZodiacApp.Companion.getInstance().getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(appContext, "ZodiacApp.instance.applicationContext");
		assets = appContext.getAssets();

		regular = Typeface.createFromAsset(assets, "fonts/poppins_regular.ttf");
		// Each bold variant is derived from its base file with Typeface.BOLD rather than loaded
		// from a separate file, so each style pair shares one asset.
		regularBold = Typeface.create(regular, Typeface.BOLD);

		medium = Typeface.createFromAsset(assets, "fonts/poppins_medium.ttf");
		mediumBold = Typeface.create(medium, Typeface.BOLD);

		bold = Typeface.createFromAsset(assets, "fonts/poppins_bold.ttf");
		boldBold = Typeface.create(bold, Typeface.BOLD);

	}

	public static final FontProvider INSTANCE;

	static {
		FontProvider instance = new FontProvider();
		INSTANCE = instance;
	}
}
