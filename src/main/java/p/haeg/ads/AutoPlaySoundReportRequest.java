package p.haeg.ads;

/**
 * The report of an ad whose auto-playing player had sound. It is sent on a copy of the ad's
 * context marked with the feature's code, so the backend can tell it from the ad's other reports
 * and those stay unmarked.
 */
public class AutoPlaySoundReportRequest extends ReportRequest {

    public AutoPlaySoundReportRequest(RequestContext context) {
        // The mark is put on a new RequestContext built from context, not on the one passed in.
        super(new RequestContext(context));
        // Written after super has set up adSession.
        adSession.put("feature", FeatureType.AUTOPLAY_SOUND.getCode());
    }
}
