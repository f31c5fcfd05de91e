/*
 * Checks under Robolectric that ActivityResult and IntentSenderRequest keep their fields after a
 * write to and read from a Parcel. It also checks that ActivityResultLifecycleObserver hands
 * results from an ActivityResultRegistry to its callback only while started. The lifecycle test
 * drives the observer by hand with lifecycle events and feeds results through the registry's
 * dispatchResult, pendingResults and savedResults, so the order of those calls is what the
 * assertions check.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
    /**
     * The intent's action is the input string, and the parsed result is "code:action", so each
     * value reaching the callback shows which code and intent produced it; a null intent gives
     * "code:null".
     */
    static final ActivityResultContract<String, String> CONTRACT = new ActivityResultContract<>() {
        public Intent createIntent(Context context, String input) { return new Intent(input); }
        public String parseResult(int code, Intent data) { return code + ":" + (data == null ? null : data.getAction()); }
    };

    /**
     * Writes the value into a fresh parcel, rewinds to position 0 and rebuilds the object with the
     * creator; without the rewind the read would start after the written data.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelablesRoundTrip() {
        ActivityResult result = roundTrip(new ActivityResult(-1, new Intent("done")), ActivityResult.CREATOR);
        // A result code of -1 must print as RESULT_OK, and the intent must come back with its
        // action.
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=Intent { act=done }}", result.toString());
        // A null intent must come back as null, not as an empty Intent.
        assertNull(roundTrip(new ActivityResult(5, null), ActivityResult.CREATOR).data);

        IntentSender sender = new IntentSender(new Binder());
        // Mask 3 and values 1 differ, so the test fails if the two fields are swapped on the way
        // through the parcel.
        IntentSenderRequest request = roundTrip(
                new IntentSenderRequest(sender, new Intent("fill"), 3, 1), IntentSenderRequest.CREATOR);
        assertEquals(sender, request.intentSenderRequest);
        assertEquals("fill", request.fillInIntent.getAction());
        assertEquals(3, request.flagsMask);
        assertEquals(1, request.flagsValues);
    }

    @Test
    public void callbackLiveFromStartToStopAndKeyDroppedOnDestroy() {
        ActivityResultRegistry registry = new ActivityResultRegistry();
        List<Object> got = new ArrayList<>();
        ActivityResultLifecycleObserver observer = new ActivityResultLifecycleObserver(registry, "k", got::add, CONTRACT);

        // A result sent before the observer starts is held rather than delivered.
        registry.dispatchResult("k", 2, new Intent("early"));
        // An already-parsed value is put straight into pendingResults; the expected list shows it
        // is delivered before the held raw result, which goes through CONTRACT to become
        // "2:early".
        registry.pendingResults.put("k", "parsed");
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        assertEquals(List.of("parsed", "2:early"), got);

        registry.dispatchResult("k", -1, null);
        assertEquals("-1:null", got.get(2));

        // After ON_STOP the result with code 7 is held and got stays at three entries until the
        // next ON_START delivers "7:null".
        observer.onStateChanged(null, Lifecycle.Event.ON_STOP);
        registry.dispatchResult("k", 7, null);
        assertEquals(3, got.size());
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        assertEquals("7:null", got.get(3));

        observer.onStateChanged(null, Lifecycle.Event.ON_STOP);
        registry.dispatchResult("k", 8, null);
        // ON_DESTROY drops the key: the code-8 result held since ON_STOP leaves savedResults, and
        // a later ON_START delivers nothing, so got stays at four.
        observer.onStateChanged(null, Lifecycle.Event.ON_DESTROY);
        assertFalse(registry.savedResults.containsKey("k"));
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        assertEquals(4, got.size());
    }
}
