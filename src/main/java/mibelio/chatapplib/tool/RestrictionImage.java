/*
 * Checks a picture with the Google Cloud Vision SafeSearch feature. prepareAnnotationRequest
 * builds a request for one image and one feature, taking the root URL, application name and API
 * key from string resources. The caller executes it and passes the response to isBad for a
 * verdict, or to convertResponseToString for a description. Only the first response of the batch
 * is read, matching the single request sent.
 */
package mibelio.chatapplib.tool;

import android.app.Activity;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.*;

import java.io.IOException;
import java.util.Collections;

import mibelio.chatapplib.R;

public class RestrictionImage {

    /**
     * Building does no network work; execute() on the returned request makes the call, and Android
     * forbids that blocking call on the main thread.
     */
    public static Vision.Images.Annotate prepareAnnotationRequest(byte[] image, Activity activity) throws IOException {
        // No HttpRequestInitializer is given; the key reaches each request through
        // VisionRequestInitializer.
        Vision vision = new Vision.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(activity.getString(R.string.vision_root_url))
                .setApplicationName(activity.getString(R.string.app_name))
                .setVisionRequestInitializer(new VisionRequestInitializer(activity.getString(R.string.vision_api_key)))
                .build();
        // encodeContent base64-encodes the raw bytes into the request body.
        AnnotateImageRequest request = new AnnotateImageRequest()
                .setImage(new Image().encodeContent(image))
                .setFeatures(Collections.singletonList(new Feature().setType("SAFE_SEARCH_DETECTION")));
        return vision.images().annotate(new BatchAnnotateImagesRequest().setRequests(Collections.singletonList(request)));
    }

    private static SafeSearchAnnotation get(BatchAnnotateImagesResponse response) {
        // Any missing level yields null. isBad reads null as not bad, and convertResponseToString
        // as "no annotation".
        if (response == null || response.getResponses() == null || response.getResponses().isEmpty()) return null;
        return response.getResponses().get(0).getSafeSearchAnnotation();
    }

    private static boolean likely(String s) {
        // Only the two highest likelihoods count; "POSSIBLE", "UNLIKELY", "UNKNOWN" or a null
        // level give false.
        return "LIKELY".equals(s) || "VERY_LIKELY".equals(s);
    }

    public static boolean isBad(BatchAnnotateImagesResponse response) {
        SafeSearchAnnotation a = get(response);
        // Any one of adult, violence or racy is enough; for example racy "LIKELY" with the other
        // two "VERY_UNLIKELY" gives true.
        return a != null && (likely(a.getAdult()) || likely(a.getViolence()) || likely(a.getRacy()));
    }

    public static String convertResponseToString(BatchAnnotateImagesResponse response) {
        SafeSearchAnnotation a = get(response);
        if (a == null) return "no annotation";
        return "adult: " + a.getAdult() + ", violence: " + a.getViolence() + ", racy: " + a.getRacy();
    }
}
