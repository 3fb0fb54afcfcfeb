package cn.selmedor.eyefocus;

import android.util.SparseIntArray;

import e.k.d;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends d {

    static {
        new SparseIntArray(0);
    }

    @Override
    public List<d> a() {
        // Sized for exactly one entry, the single mapper added below; a new list is built on every
        // call.
        ArrayList<d> result = new ArrayList<d>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
