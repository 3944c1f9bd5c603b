/*
 * Map kept in one string, where each entry is "|key@value|". parcel returns that string, and the
 * one-argument constructor takes it back.
 */
package com.mivelix.user.gbd;

class MyHashMap {
    private String hash;

    public MyHashMap() {
        hash = "";
    }

    public MyHashMap(String hsh) {
        hash = hsh;
    }

    public boolean put(String key, String val) {
        if (this.has(key)) {
            this.delete(key);
        }
        // Any existing entry is removed first, so a replaced key moves to the end: put("a","1")
        // then put("b","2") gives "|a@1||b@2|". Keys and values must not contain "|" or "@",
        // because lookups treat them as markers.
        hash = hash + "|"+ key + "@" + val + "|";
        return true;
    }

    public Boolean has(String key) {
        String k = "|" + key + "@";
        return hash.contains(k);
    }

    public String get(String key) {
        String k = "|" + key + "@";
        if(hash.contains(k)) {
            Integer ipos = hash.indexOf(k), jpos;
            // Skips the key and its two markers: for get("b") on "|a@1||b@2|", ipos moves from 5
            // to 8, the next bar is at 9, and substring returns "2".
            ipos += key.length() + 2;
            jpos = hash.indexOf("|", ipos);
            return hash.substring(ipos, jpos);
        }
        return null;
    }

    public Boolean delete(String key) {
        String k = "|" + key + "@";
        if (hash.contains(k)) {
            Integer ipos = hash.indexOf(k), jpos;
            // Cuts from the entry's opening bar through its closing bar: deleting "b" above
            // removes indexes 5 to 9 and leaves "|a@1|". The method returns true whether or not
            // the key existed.
            jpos = hash.indexOf("|", ipos+1);
            jpos = jpos + 1;
            String tmp = "";
            if(hash.length() > jpos)
                tmp = hash.substring(jpos, hash.length());
            hash = hash.substring(0, ipos) + tmp;
        }
        return true;
    }

    public String parcel() {
        return hash;
    }
}
