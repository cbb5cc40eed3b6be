package com;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTnumbersTest {
    @Test
    public void t() {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("REGION " + PhoneUtils.getDefaultRegion(c) + " isd " + new CallSettings(c).getIsdCode());
        String[] nums = {"+12012225356", "2012225356", "+442079460000", "+8613800138000", "+18002345678", "+6281234567890", "abc", "+4915123456789", "+33612345678"};
        for (String n : nums) {
            System.out.println("NUM " + n + " type=" + PhoneUtils.getNumberType(c, n, "US") + " desc=" + PhoneUtils.getNumberDescription(c, n, "US") + " geo=" + PhoneUtils.getGeoDescription(c, n, "US"));
        }
        AreaCodeInfo i = AreaCodeRepository.getInstance().areaCodes.get(201);
        System.out.println("201 count " + i.codeList.count + " " + i.codeList.getCode(0) + " " + i.codeList.getName(0));
        System.out.println("areas " + AreaCodeRepository.getInstance().areaCodes.size());
        AreaCodeInfo g = AreaCodeRepository.getInstance().find(44, java.util.Locale.US, 0);
        System.out.println("44 " + g.codeList.count + " " + g.codeList.getCode(0) + " " + g.codeList.getName(0));
        System.out.println("62 de " + AreaCodeRepository.getInstance().find(62, java.util.Locale.GERMANY, 0));
        System.out.println("49 de " + AreaCodeRepository.getInstance().find(49, java.util.Locale.GERMANY, 0).codeList.count);
    }
}
