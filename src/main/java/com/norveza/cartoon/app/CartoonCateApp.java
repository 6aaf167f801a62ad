/*
 * Fetches a page of comics in a category through the category URL and a CartoonCateHandler. It
 * also serves two fixed lists built in code, one of themed categories and one of titles grouped by
 * initial letter. Neither fixed list touches the network, and each call builds a fresh array.
 */
package com.norveza.cartoon.app;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.base.HandlerBase;
import com.norveza.cartoon.beans.CartoonCateListInfo1;
import com.norveza.cartoon.beans.CartoonCateListInfo2;
import com.norveza.cartoon.http.Urls;

public class CartoonCateApp extends AppBase {

    @Override
    public HandlerBase getHandler() {
        return new CartoonCateHandler();
    }

    @Override
    public String getUrls(String[] params) {
        // All parameters are passed on unchanged to the category URL builder, so the request
        // matches the one CartoonCategoryApp makes.
        return Urls.getCartoonCategoryUrl(params);
    }

    /**
     * Returns twelve entries, each pairing a theme name with a summary string. The summary holds a
     * book count and sample titles. The text is fixed, so the counts shown do not follow the
     * server's data.
     */
    public CartoonCateListInfo1[] getInfos1() {
        return new CartoonCateListInfo1[] {
                new CartoonCateListInfo1("热血激斗", "共88本  火影忍者、七龙珠、家庭教师"),
                new CartoonCateListInfo1("华丽魔法", "共77本  斗罗大陆、死神、犬夜叉"),
                new CartoonCateListInfo1("恋爱情事", "共119本  纯情房东俏房客、思春期狂想曲、kiss姐姐"),
                new CartoonCateListInfo1("爆笑搞怪", "共190本  蜡笔小新、乌龙院、拉蕾"),
                new CartoonCateListInfo1("体育竞技", "共37本  网球王子、灌篮高手、棋魂"),
                new CartoonCateListInfo1("恐怖惊悚", "共25本  鬼吹灯、寄生兽、虫师"),
                new CartoonCateListInfo1("悬疑推理", "共26本  名侦探柯南、死亡笔记、金田一"),
                new CartoonCateListInfo1("奋斗励志", "共12本  食梦者、风之谷、单身宿舍连环泡 "),
                new CartoonCateListInfo1("王者格斗", "共199本   拳皇Z、龙狼传、热血高校"),
                new CartoonCateListInfo1("险境求生", "共13本  行尸走肉、生化危机、尸体派对"),
                new CartoonCateListInfo1("奇幻狂想", "共32本   孔雀王、EVA、杀戮都市"),
                new CartoonCateListInfo1("宅腐校园", "共26本   S.A特优生、放浪男孩、金色琴弦"), };
    }

    /**
     * Returns twenty-six entries, one for each letter from A to Z, each with sample titles as a
     * single string. The U and V entries hold only a placeholder text in place of titles.
     */
    public CartoonCateListInfo2[] getInfos2() {
        return new CartoonCateListInfo2[] {
                new CartoonCateListInfo2("A", "爱情幸运星、ALIVE最终进化少年、爱情魔力"),
                new CartoonCateListInfo2("B", "霸王爱人、笨蛋和天使、半透明女友"),
                new CartoonCateListInfo2("C", "出包王女、春夏、纯情房东俏房客"),
                new CartoonCateListInfo2("D", "第一神拳、哆啦A梦大长篇、东京80年代"),
                new CartoonCateListInfo2("E", "恶魔幸存者2、恶灵王、Ever17"),
                new CartoonCateListInfo2("F", "疯狂怪医芙兰、腐男子主义、非常感应"),
                new CartoonCateListInfo2("G", "灌篮高手、滚球王、光速蒙面侠21"),
                new CartoonCateListInfo2("H", "海贼王、火影忍者、好色吉田家"),
                new CartoonCateListInfo2("I", "ls、ILEGENES黑耀的轨迹"),
                new CartoonCateListInfo2("J", "君色写真、监狱家园、极乐院女子高寮物语"),
                new CartoonCateListInfo2("K", "快感指令、孔雀王、魁男塾"),
                new CartoonCateListInfo2("L", "灵媒师东名、乱马1/2、龙狼传"),
                new CartoonCateListInfo2("M", "梦幻双翼、妹妹恋人、美食的俘虏"),
                new CartoonCateListInfo2("N", "内衣教父、尼罗河女儿、女生爱女生"),
                new CartoonCateListInfo2("O", "偶像宣言"),
                new CartoonCateListInfo2("P", "漂流教室、PLUTO冥王、飘泊者"),
                new CartoonCateListInfo2("Q", "秋色之空、全职猎人、七龙珠"),
                new CartoonCateListInfo2("R", "人间凶器、刃牙、人妻偶像"),
                new CartoonCateListInfo2("S", "杀戮都市、思春期少女、死神"),
                new CartoonCateListInfo2("T", "听爸爸的话 路上观察研究日志、天生一对、头文字D"),
                new CartoonCateListInfo2("U", "暂无"), new CartoonCateListInfo2("V", "暂无"),
                new CartoonCateListInfo2("W", "我与恶魔的H生活、魍魉的摇篮曲、网球王子"),
                new CartoonCateListInfo2("X", "新手巨乳妻、学园默示录、新GTO麻辣教师"),
                new CartoonCateListInfo2("Y", "要你对我XXX、妖精的尾巴、一骑当千"),
                new CartoonCateListInfo2("Z", "最近我的妹妹有点怪、抓狂一族、自杀岛"), };
    }

}
