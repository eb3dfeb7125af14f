/*
 * Copies mediation details from an ad response into AdInfo2. It records the credentials of the
 * adapter that served a Google Mobile Ads response, and the buyer network of the winning bid found
 * inside an AdMob adapter's response object.
 */
package p.haeg.ads;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationResponseUtils {

	public static void reportMediationCredentials(ResponseInfo response, AdInfo2 info) {
		if (response != null && response.getAdapterResponses() != null) {
			String mediationAdapterClassName = response.getMediationAdapterClassName();
			for (AdapterResponseInfo adapterResponse : response.getAdapterResponses()) {
				// Only the first adapter whose class name equals the serving adapter's supplies
				// the credentials.
				if (adapterResponse.getAdapterClassName().equals(mediationAdapterClassName)) {
					info.setBundle(adapterResponse.getCredentials());
					break;
				}
			}
		}
	}

	public static void reportBiddingWinner(Object response, AdInfo2 info, String className) {
		// Runs only for class names that contain admobadapter in any letter case; for other
		// adapters nothing changes.
		if (response == null || !className.toLowerCase().contains("admobadapter")) {
			return;
		}
		try {
			// Searches the response object for a value under external_label, passing 5, and parses
			// the value as JSON.
			ReflectionResult<String> buildExtra = ObjectSearch.findFirstMatch(response, "external_label", 5);
			if (buildExtra == null || buildExtra.getObject() == null) {
				return;
			}
			JSONObject extraObject = new JSONObject(buildExtra.getObject());
			if (!extraObject.has("bidding_data")) {
				return;
			}
			JSONArray list = extraObject.getJSONArray("bidding_data");
			for (int i = 0; i < list.length(); i++) {
				JSONObject biddingData = list.getJSONObject(i);
				String externalLabel = biddingData.optString("external_label", "");
				// The first bidding entry labelled won, ignoring case, sets the buyer network id;
				// an entry without buyer_network_id gives an empty string.
				if (externalLabel.equalsIgnoreCase("won")) {
					info.setBuyerNetworkId(biddingData.optString("buyer_network_id"));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
