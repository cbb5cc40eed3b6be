package com;

import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;

/**
 * One area code table of the geocoder's data, for one calling code (or NANPA area) and language.
 */
public final class AreaCodeInfo {

    public final AreaCodeList codeList;

    /**
     * The whole table is read into the list here; the map itself is not kept.
     */
    AreaCodeInfo(PhonePrefixMap map) {
        codeList = new AreaCodeList(map);
    }
}
