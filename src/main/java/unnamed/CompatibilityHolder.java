package unnamed;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.feature.Compatible;

/**
 * Holds the compatibility request API.
 */
public final class CompatibilityHolder {
	private final CompatibilityApi compatibility = new CompatibilityApi();

	public final CompatibilityApi getCompatibility() {
		return this.compatibility;
	}

	public final class CompatibilityApi {
		/**
		 * The two sign values go straight into the path, for example /compatibility/a/b. Results
		 * reach the callbacks on the main executor.
		 */
		public final void requestCompatible(String zodiac1, String zodiac2, final OneArgCallback<? super Compatible, iza> success, final NoArgCallback<iza> failure) {
			Preconditions.checkParameterIsNotNull(zodiac1, "zodiac1");
			Preconditions.checkParameterIsNotNull(zodiac2, "zodiac2");
			Preconditions.checkParameterIsNotNull(success, "success");
			Preconditions.checkParameterIsNotNull(failure, "failure");
			final String api = "/compatibility/" + zodiac1 + "/" + zodiac2;
			ApiResponses.request$default(ZodiacApp.Companion.getApiClient(), api, null, (OneArgCallback) new OneArgCallback<ApiResponses.ApiResponse, iza>() {
				@Override
				public iza invoke(ApiResponses.ApiResponse response) {
					Preconditions.checkParameterIsNotNull(response, "response");
					if (response.getCode() == ApiResponses.ErrorCode.SUCC) {
						final Compatible compatible = (Compatible) new Gson().fromJson(response.getBody(), Compatible.class);
						ZodiacApp.Companion.getMainExecutor().post((NoArgCallback) new NoArgCallback<iza>() {
							@Override
							public iza invoke() {
								Preconditions.checkNotNullExpressionValue(compatible, "compatible");
								success.invoke(compatible);
								return iza.a;
							}
						});
					} else {
						ZodiacApp.Companion.getMainExecutor().post((NoArgCallback) new NoArgCallback<iza>() {
							@Override
							public iza invoke() {
								failure.invoke();
								return iza.a;
							}
						});
						// A failure is only tracked while online, so offline errors are not
						// reported.
						if (ImageLoader.INSTANCE.hasInternet()) {
							Analytics.INSTANCE.track("error_compatible_request_failure");
						}
					}
					return iza.a;
				}
			}, 2, null);
		}
	}
}
