/*
 * Holds the promotion configuration that PromoteSyncThread parses from JSON with Gson: app
 * identity, versions, six display slots and the list of promoted apps. Each slot carries a
 * comma-separated string of item indexes plus open, loop and ad flags. Those indexes are matched
 * against PromoteItem.index to pick which apps' images are preloaded.
 */
package com;

import java.util.List;

class PromoteConfig {
    private String appName; // 应用名
    private String pkgName; // 当前应用包名
    private String toPkg; // 推广的应用的包名
    /**
     * Field names serve as the JSON keys for a default Gson instance, so renaming any field here,
     * including data_version, changes what is parsed.
     */
    private String data_version; // 数据版本
    private String pattern_version; // 样式版本
    private String remark;
    private String lastUpdate;

    private PromoteEnter promoteEnter;
    private PromoteInsert promoteInsert;
    private PromoteBanner promoteBanner;

    private PromoteIcon promoteIcon1;
    private PromoteExit promoteExit;
    private PromoteCustom promoteCustom;

    private List<PromoteItem> promoteList;

    /**
     * app信息类，子元素
     */
    public final class PromoteItem {
        /**
         * index is the number that slot index strings refer to; pkg is checked for installation,
         * and image with fileName is passed to the downloader.
         */
        private int index;
        private String title;
        private String des;
        private String pkg;
        private String icon96;
        private String icon192;

        private String image;
        private String fileName;

        private String fullScreenV;
        private String fullScreenH;
        private String middleScreen;

        final String getFileName() {
            return fileName;
        }

        final String getImage() {
            return image;
        }

        final int getIndex() {
            return index;
        }

        final String getPkg() {
            return pkg;
        }

        final String getTitle() {
            return title;
        }

        public final String getDes() {
            return des;
        }
    }

    final class PromoteEnter extends PromoteSlot {

    }

    final class PromoteInsert extends PromoteSlot {
    }

    final class PromoteBanner extends PromoteSlot {
    }

    final class PromoteIcon extends PromoteSlot {
    }

    final class PromoteExit extends PromoteSlot {
    }

    final class PromoteCustom extends PromoteSlot {
    }

    /**
     * Common shape of every slot: promoteInd is a comma-separated list of PromoteItem indexes, for
     * example "2,5", which PromoteSyncThread tries in listed order.
     */
    class PromoteSlot {
        private String promoteInd;
        private boolean open;
        private boolean needLoop;

        private boolean enableAd;

        String getPromoteInd() {
            return promoteInd;
        }

        boolean isNeedLoop() {
            return needLoop;
        }

        boolean isEnableAd() {
            return enableAd;
        }

        boolean isOpen() {
            return open;
        }
    }

    /**
     * Maps slot ids 0 to 5 to enter, insert, banner, icon, exit and custom, the same mapping
     * PromoteSyncThread's switches use. Any other id, such as -1 or 6, falls back to the enter
     * slot. The result is null when that slot was absent from the JSON.
     */
    PromoteSlot getPromoteElement(int elementId) {
        PromoteSlot element = null;
        switch (elementId) {
            case 0:
                element = promoteEnter;
                break;
            case 1:
                element = promoteInsert;
                break;
            case 2:
                element = promoteBanner;
                break;
            case 3:
                element = promoteIcon1;
                break;
            case 4:
                element = promoteExit;
                break;
            case 5:
                element = promoteCustom;
                break;
            default:
                element = promoteEnter;
                break;
        }

        return element;
    }

    PromoteEnter getPromoteEnter() {
        return promoteEnter;
    }

    PromoteInsert getPromoteInsert() {
        return promoteInsert;
    }

    String getDataVersion() {
        return data_version;
    }

    PromoteBanner getPromoteBanner() {
        return promoteBanner;
    }

    PromoteIcon getPromoteIcon1() {
        return promoteIcon1;
    }

    PromoteExit getPromoteExit() {
        return promoteExit;
    }

    PromoteCustom getPromoteCustom() {
        return promoteCustom;
    }

    List<PromoteItem> getPromoteList() {
        return promoteList;
    }

    String getToPkg() {
        return toPkg;
    }

    String getAppName() {
        return appName;
    }
}
