// 应用后端（服务器）替身的一部分：列表筛选串（球类代码在前，再是选项：1 男，2 女，3 已认证，4 按人均价，5 按信誉，6 离我最近，
// 100|地区，101|名称；"0" 不筛选）与每页 10 条的分页
package com.teltalia.circle.ballgamecircle.server;

import java.util.ArrayList;
import java.util.List;

public class ListFilter {
    public static final int PAGE_SIZE = 10;
    //球类代码（10..20），性别（"男"/"女"），地区，名称；没有时为 null
    public String ball, sex, area, name;
    public boolean verified, byPrice, byCredit, nearest;

    public static ListFilter parse(String text) {
        ListFilter filter = new ListFilter();
        for (String token : (text == null ? "" : text).split(",")) {
            if (token.startsWith("100|")) filter.area = token.substring(4);
            else if (token.startsWith("101|")) filter.name = token.substring(4);
            else if ("1".equals(token)) filter.sex = "男";
            else if ("2".equals(token)) filter.sex = "女";
            else if ("3".equals(token)) filter.verified = true;
            else if ("4".equals(token)) filter.byPrice = true;
            else if ("5".equals(token)) filter.byCredit = true;
            else if ("6".equals(token)) filter.nearest = true;
            else if (token.matches("1\\d|20")) filter.ball = token;
        }
        return filter;
    }

    //area 为空或地区文字包含它
    public boolean inArea(String text) {
        return area == null || area.isEmpty() || text != null && text.contains(area);
    }

    //第 page 页（从 1 开始）
    public static <T> List<T> page(List<T> all, String page) {
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }
}
