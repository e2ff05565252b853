/*
 * Holds profiles in a lazily created list; every method goes through getList, so none of them sees
 * null.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

public class ProfileList {
    private List<Profile> list = null;

    public void add(Profile profile) {
        getList().add(profile);
    }

    public int size() {
        return getList().size();
    }

    public Profile get(int idx) {
        return getList().get(idx);
    }


    /**
     * Returns the backing list itself, so changes made by callers are seen by this ProfileList.
     */
    public List<Profile> getList() {
        if (list == null) {
            list = new ArrayList<Profile>();
        }
        return list;
    }
}
