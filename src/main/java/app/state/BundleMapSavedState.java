/*
 * Keeps a map from string keys to Bundles next to a parent saved state, so the map survives being
 * written to and read from a Parcel. writeToParcel writes the parent state, then the entry count,
 * then every key as one string array, then every bundle as one typed array, both in the map's
 * index order. The private parcel constructor reads these back in that same order and pairs keys
 * with bundles by index. The public constructor starts with an empty map that callers fill before
 * the state is written.
 */
package app.state;

import androidx.collection.SimpleArrayMap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BundleMapSavedState extends androidx.customview.view.AbsSavedState {
    /**
     * The class-loader overload passes the loader to the superclass, which uses it to read the
     * nested parent state; the plain overload passes null.
     */
    public static final Parcelable.Creator<BundleMapSavedState> CREATOR = new Parcelable.ClassLoaderCreator<BundleMapSavedState>() {
        @Override
        public BundleMapSavedState createFromParcel(Parcel parcel) {
            return new BundleMapSavedState(parcel, null);
        }

        @Override
        public BundleMapSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
            return new BundleMapSavedState(parcel, loader);
        }

        @Override
        public BundleMapSavedState[] newArray(int size) {
            return new BundleMapSavedState[size];
        }
    };
    public final SimpleArrayMap<String, Bundle> states;

    private BundleMapSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count has to be read first because readStringArray and readTypedArray fill arrays
        // that already have the length that was written.
        int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        source.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(size);
        // Entry i of keys was written next to entry i of bundles, so index i pairs them again.
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    public BundleMapSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Keys and bundles are copied into two arrays at the same index, so their positions match
        // the reading loop in the private constructor.
        int size = this.states.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            bundles[i] = this.states.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }
}
