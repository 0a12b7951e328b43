/*
 * Writes a BundleMapSavedState holding three keyed Bundles to a Parcel and reads it back through
 * CREATOR. It then checks that the key count and each Bundle's "position" value survive.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleMapSavedStateTest {

    @Test
    public void everyKeyKeepsItsBundleThroughAParcel() {
        BundleMapSavedState state = new BundleMapSavedState(AbsSavedState.EMPTY_STATE);
        String[] keys = {"list", "grid", "web"};
        for (int i = 0; i < keys.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            state.states.put(keys[i], bundle);
        }
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0; otherwise CREATOR would start reading at the end of
        // the written data.
        parcel.setDataPosition(0);

        BundleMapSavedState read = BundleMapSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(keys.length, read.states.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(i, read.states.get(keys[i]).getInt("position"));
        }
        parcel.recycle();
    }
}
