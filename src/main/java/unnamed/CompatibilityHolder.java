/*
 * Fetches a compatibility result for two zodiac signs from the app API and delivers it on the main
 * thread. CompatibilityHolder exposes a single CompatibilityApi. requestCompatible builds the path
 * from both signs and issues a GET with no query parameters. On a success status it parses the
 * body with Gson and posts success. On any other status it posts failure and may log an analytics
 * event.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.feature.Compatible;

public final class CompatibilityHolder {
	private final CompatibilityApi compatibility = new CompatibilityApi();

	public final CompatibilityApi getCompatibility() {
		return this.compatibility;
	}

	public final class CompatibilityApi {
		public final void requestCompatible(String zodiac1, String zodiac2, final Function1<? super Compatible, Unit> success, final Function0<Unit> failure) {
			Intrinsics.checkNotNullParameter(zodiac1, "zodiac1");
			Intrinsics.checkNotNullParameter(zodiac2, "zodiac2");
			Intrinsics.checkNotNullParameter(success, "success");
			Intrinsics.checkNotNullParameter(failure, "failure");
			// The signs are joined as path segments exactly as given: "aries" and "leo" give
			// "/compatibility/aries/leo".
			final String api = "/compatibility/" + zodiac1 + "/" + zodiac2;
			ZodiacApp.Companion.getApi().get(api, MapsKt.emptyMap(), new Function1<ApiResponses.Response, Unit>() {
				@Override
				public Unit invoke(ApiResponses.Response response) {
					Intrinsics.checkNotNullParameter(response, "response");
					if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
						// Parsing runs inside the response callback before anything is posted, so
						// only the call to success is moved to the main thread.
						final Compatible compatible = (Compatible) new Gson().fromJson(response.getContent(), Compatible.class);
						ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
							@Override
							public Unit invoke() {
								Intrinsics.checkNotNullExpressionValue(compatible, "compatible");
								success.invoke(compatible);
								return Unit.INSTANCE;
							}
						});
					} else {
						ZodiacApp.Companion.getMainThread().post(new Function0<Unit>() {
							@Override
							public Unit invoke() {
								failure.invoke();
								return Unit.INSTANCE;
							}
						});
						// The analytics event is logged only while a connection is available, so
						// failures that happen offline are not counted as request errors.
						if (AppUtils.INSTANCE.hasInternet()) {
							Analytics.INSTANCE.logEvent("error_compatible_request_failure");
						}
					}
					return Unit.INSTANCE;
				}
			});
		}
	}
}
