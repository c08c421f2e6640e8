package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * The download catalogue, read with Gson: background and sticker groups, each with its files as
 * URLs relative to DownloadConfig.BASE_URL.
 */
public class DownloadBean {
    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public static class GroupBean {
        private String group_name;
        private String preview_bg_url;
        private String group_bg_url;
        // bytes of all files, as text
        private String totalSize;
        private List<DataListBean> dataList;

        public String getGroup_name() {
            return group_name;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        public static class DataListBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
