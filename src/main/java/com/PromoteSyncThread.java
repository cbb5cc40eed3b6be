/*
 * Runs in the background after config loading: stores the raw promotion JSON through PromotePrefs,
 * parses it into PromoteConfig, then preloads images in two passes. The first pass runs at maximum
 * priority and walks PromotePrefs.adSlotIds. For each slot it requests the image of the first
 * listed index whose matching app is not installed. The second pass runs at normal priority and
 * gathers the distinct indexes of every slot in PromotePrefs.allSlotIds, then requests an image
 * for every such uninstalled app. Any exception ends the run and is only printed.
 */
package com;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步线程
 * 保存读取到的配置，然后预先下载需要展示的推广图片
 */
final class PromoteSyncThread extends Thread {
    /**
     * app supplies the context for prefs, install checks and downloads; configJson is the remote
     * or local text chosen by ConfigApplication.
     */
    final ConfigApplication app;
    final String configJson;

    PromoteSyncThread(ConfigApplication application, String json) {
        app = application;
        configJson = json;
    }

    @Override
    public final void run() {
        super.run();

        // Sets the http.keepAlive system property, which applies to the whole process, not only
        // this thread.
        System.setProperty("http.keepAlive", "false");
        // The raw JSON is stored before parsing, so it is saved even when Gson then throws on
        // malformed text and the catch below ends the thread.
        try {
            // 保存读取到的配置
            PromotePrefs.setWholeOnline(app.getApplicationContext(), configJson);

            // 获取到推广配置
            PromoteConfig promoteConfig = new Gson().fromJson(configJson, PromoteConfig.class);

            // 设置当前线程优先级
            this.setPriority(Thread.MAX_PRIORITY);
            // 每个广告位预读取第一个可用推广应用的图片
            Context context = app.getApplicationContext();

            // A missing promoteList skips both preload passes.
            List<PromoteConfig.PromoteItem> promoteAppList = promoteConfig.getPromoteList();

            if (promoteAppList != null) {
                // First pass: at most one image per slot. A slot id outside 0 to 5 reads the enter
                // slot, matching PromoteConfig.getPromoteElement.
                for (int j = 0; j < PromotePrefs.adSlotIds.length; j++) {
                    int adSlotId = PromotePrefs.adSlotIds[j];
                    // Stays empty when the slot object is absent, which skips the slot; the getter
                    // may also yield null, which the check below also skips.
                    String promoteIndiesExp = "";
                    switch (adSlotId) {
                        case 0:
                            if (promoteConfig.getPromoteEnter() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteEnter().getPromoteInd();
                            }
                            break;
                        case 1:
                            if (promoteConfig.getPromoteInsert() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteInsert().getPromoteInd();
                            }
                            break;
                        case 2:
                            if (promoteConfig.getPromoteBanner() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteBanner().getPromoteInd();
                            }
                            break;
                        case 3:
                            if (promoteConfig.getPromoteIcon1() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteIcon1().getPromoteInd();
                            }
                            break;
                        case 4:
                            if (promoteConfig.getPromoteExit() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteExit().getPromoteInd();
                            }
                            break;
                        case 5:
                            if (promoteConfig.getPromoteCustom() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteCustom().getPromoteInd();
                            }
                            break;
                        default:
                            if (promoteConfig.getPromoteEnter() != null) {
                                promoteIndiesExp = promoteConfig.getPromoteEnter().getPromoteInd();
                            }
                            break;
                    }

                    if (promoteIndiesExp != null && !promoteIndiesExp.isEmpty()) {
                        // Indexes are tried in listed order; for example "3,,7" splits into "3",
                        // "" and "7", the empty piece is skipped, and 3 is tried before 7.
                        String[] indies = promoteIndiesExp.split(",");
                        for (String indieStr : indies) {
                            if (indieStr == null || "".equals(indieStr))
                                continue;
                            int indie = -1;
                            try {
                                indie = Integer.parseInt(indieStr);
                            } catch (Exception e) {
                                // A non-numeric piece, such as " 4" with a space, ends this slot's
                                // scan and leaves its later indexes untried; the next slot still
                                // runs.
                                break;
                            }

                            PromoteConfig.PromoteItem promoteItem = null;
                            boolean needLoad = false;
                            // Several items may share one index; the first of them whose package
                            // is not installed wins. promoteItem ends as the last item inspected,
                            // so it is used only when needLoad is true.
                            for (int i = 0; i < promoteAppList.size(); i++) {
                                promoteItem = promoteAppList.get(i);
                                if (promoteItem.getIndex() == indie) {
                                    String pkg = promoteItem.getPkg();

                                    if (!PromoteConfigLoader.isPackageInstalled(context, pkg)) {
                                        needLoad = true;
                                        break;
                                    }
                                }
                            }

                            // Once a download is requested for this slot, its remaining indexes
                            // are skipped.
                            if (needLoad) {
                                PromoteFileDownloader.downloadIfMissing(
                                            context, promoteItem.getImage(), promoteItem.getFileName());
                                break;
                            }
                        }
                    }
                }
            }

            // 设置当前线程优先级
            this.setPriority(Thread.NORM_PRIORITY);
            // 预读取所有广告位涉及的推广图片
            // If the list is null, the bulk pass is skipped and the method returns. The first pass
            // also did nothing in that case.
            if (promoteAppList == null) {
                return;
            }
            // Union of index strings in first-seen order, each kept once; for example slots "1,2"
            // and "2,3" give 1, 2, 3.
            List<String> list = new ArrayList<String>();
            // One index string per entry of allSlotIds, with "" where the slot object is absent.
            String[] promoteIndiesExp = new String[PromotePrefs.allSlotIds.length];

            for (int i = 0; i < PromotePrefs.allSlotIds.length; i++) {
                int adSlotId = PromotePrefs.allSlotIds[i];
                switch (adSlotId) {
                    case 0:
                        if (promoteConfig.getPromoteEnter() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteEnter().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    case 1:
                        if (promoteConfig.getPromoteInsert() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteInsert().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    case 2:
                        if (promoteConfig.getPromoteBanner() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteBanner().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    case 3:
                        if (promoteConfig.getPromoteIcon1() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteIcon1().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    case 4:
                        if (promoteConfig.getPromoteExit() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteExit().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    case 5:
                        if (promoteConfig.getPromoteCustom() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteCustom().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                    default:
                        if (promoteConfig.getPromoteEnter() != null) {
                            promoteIndiesExp[i] = promoteConfig.getPromoteEnter().getPromoteInd();
                        } else {
                            promoteIndiesExp[i] = "";
                        }

                        break;
                }
            }

            // Null or empty slot strings are skipped; an empty piece inside a string such as
            // "1,,2" still enters the list and is skipped in the next loop.
            for (String promoteInd : promoteIndiesExp) {
                if (promoteInd == null || "".equals(promoteInd))
                    continue;
                String[] indies = promoteInd.split(",");
                for (String indieStr : indies) {
                    if (!list.contains(indieStr)) {
                        list.add(indieStr);
                    }
                }
            }

            for (String indieStr : list) {
                if (indieStr == null || "".equals(indieStr))
                    continue;

                int indie = -1;
                try {
                    indie = Integer.parseInt(indieStr);
                } catch (Exception e) {
                    // Here a non-numeric entry stops the whole second pass, because the list spans
                    // all slots.
                    break;
                }

                PromoteConfig.PromoteItem promoteItem = null;
                boolean needLoad = false;
                for (int i = 0; i < promoteAppList.size(); i++) {
                    promoteItem = promoteAppList.get(i);
                    if (promoteItem.getIndex() == indie) {
                        String pkg = promoteItem.getPkg();

                        if (!PromoteConfigLoader.isPackageInstalled(context, pkg)) {
                            needLoad = true;
                            break;
                        }
                    }
                }

                // No per-slot stop in this pass: every index whose matching app is not installed
                // leads to a download call with that item's image and file name.
                if (needLoad) {
                    PromoteFileDownloader.downloadIfMissing(context, promoteItem.getImage(), promoteItem.getFileName());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
