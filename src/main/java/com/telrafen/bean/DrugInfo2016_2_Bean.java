/*
 * Data holder for a drug's second detail page: an info line plus lists of guides, related drug
 * classes, labelled instruction sections, news items and linked diseases, with one nested class
 * per list element. Only DruginfoEntity changes values on the way in, formatting section titles
 * and bodies inside its setters. All other setters and getters store and return values unchanged.
 */
package com.telrafen.bean;

import java.util.List;

public class DrugInfo2016_2_Bean {


    /**
     * info : 减肥降脂类药品说明书
     * guide : [{"id":"25007","title":"与减肥降脂相关药物——选购指南"}]
     * druginfo : [{"cname":"功效","ename":"Efficacy","value":"维生素H是生物素的同义词，它是羧化酶的辅酶，参与机体许多代谢过程。\n\n","visible":"1"},{"cname":"适应症","ename":"Indication","value":"皂苷类制剂辅助治疗脉管炎，冠心病，高血脂症，脑动脉硬化症，脑出血后遗症，脊髓灰质炎后遗症等；氯化钙用于高血钾的治疗；脂类补充剂与肝功能不全、脂肪心、脂肪泻、营养不良等治疗。\n\n","visible":"1"},{"cname":"用法用量","ename":"Method","value":"1.预防维生素H缺乏症:每日0.05~0.1毫克。\n\n2.治疗维生素H缺乏症:每日1~5毫克。\n\n","visible":"1"},{"cname":"不良反应","ename":"Undesirable effects","value":"偶见过敏反应，如荨麻疹、血管神经性水肿(偶见)和其他皮肤反应，ALT/AST升高，头痛和胃肠功能紊乱。\n\n","visible":"1"},{"cname":"注意事项","ename":"Attention","value":"1.氯化钙不能与胶体溶液配伍：氯化钙不能应用(混合或结伴)甲基纤维素(10%)，班布丁，Delta—槐果木多糖，葡聚糖，右旋糖酐，皂苷(10%)，乳糖酸钙和六偏磷酸纳。也不能与食醋，氯化铵，草酸盐，尿酸。\n\n2.可诱发荨麻疹。\n\n3.氯化钙的耐受量较个体差异大，口服不宜超过12克/日。宜注意有无高钙血症。\n\n4.可提高心脏对洋地黄苷的敏感性，有洋地黄苷中毒时忌用。\n\n","visible":"1"},{"cname":"用药禁忌","ename":"Contraindications","value":"服用类固醇或抗惊厥类药物者禁用。\n\n","visible":"1"},{"cname":"生产企业","ename":"Manufacturers","value":"郑州莱特制药厂、成都第十二制药厂、西安交大巨正堂制药有限公司\n\n","visible":"0"},{"cname":"与其他药物的相互作用","ename":"The interaction with other drug","value":"1.能增加链激酶，尿激酶和抗凝药物等血块分解的作用。\n\n2.会轻微干扰甲状旁腺素的血清检测。\n\n3.对其他所有药物的影响，生物素机体的影响不到。\n\n","visible":"1"},{"cname":"药理作用","ename":"Pharmacological action","value":"在肠道内吸收，在胰腺、唾液腺和脂肪组织中贮存，贮存的生物素与蛋白质结合，升高的时限尚不明确，在肝、肾内代谢，并经尿排泄。\n\n","visible":"1"},{"cname":"备注","ename":"Remark","value":"世界上最初是从人的尿中提取。市场上与维生素H相似类似的药物有：焕定酸。\n\n","visible":"1"},{"cname":"贮藏","ename":"Storage","value":"密封，阴凉干燥处保存。\n\n","visible":"1"}]
     * disease : [{"name":"失眠","id":"568"},{"name":"神经性头痛","id":"588"},{"name":"肥胖","id":"830"}]
     */

    private String info;
    private List<GuideEntity> guide;
    /**
     * drugs_cf and news do not appear in the sample, and like the other lists they stay null until
     * set.
     */
    private List<DrugsCfEntity> drugs_cf;
    /**
     * Each element is one labelled section of the instruction text; see DruginfoEntity for how its
     * text is stored.
     */
    private List<DruginfoEntity> druginfo;
    private List<NewsEntity> news;
    private List<DiseaseEntity> disease;

    public void setInfo(String info) {
        this.info = info;
    }

    public void setGuide(List<GuideEntity> guide) {
        this.guide = guide;
    }

    public void setDrugs_cf(List<DrugsCfEntity> drugs_cf) {
        this.drugs_cf = drugs_cf;
    }

    public void setDruginfo(List<DruginfoEntity> druginfo) {
        this.druginfo = druginfo;
    }

    public void setNews(List<NewsEntity> news) {
        this.news = news;
    }

    public void setDisease(List<DiseaseEntity> disease) {
        this.disease = disease;
    }

    public String getInfo() {
        return info;
    }

    public List<GuideEntity> getGuide() {
        return guide;
    }

    public List<DrugsCfEntity> getDrugs_cf() {
        return drugs_cf;
    }

    public List<DruginfoEntity> getDruginfo() {
        return druginfo;
    }

    public List<NewsEntity> getNews() {
        return news;
    }

    public List<DiseaseEntity> getDisease() {
        return disease;
    }

    /**
     * Guide entry with a string id and a title.
     */
    public static class GuideEntity {
        /**
         * id : 25007
         * title : 与减肥降脂相关药物——选购指南
         */

        private String id;
        private String title;

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class DrugsCfEntity {
        /**
         * name : 植物神经调节剂
         * id : 129
         */

        private String name;
        private String picurl;
        /**
         * id is an int here, while GuideEntity and DiseaseEntity keep their ids as strings.
         */
        private int id;

        public void setName(String name) {
            this.name = name;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getPicurl() {
            return picurl;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * One instruction section: Chinese title cname, English title ename, body value, and a visible
     * flag held as text ("1" or "0" in the sample).
     */
    public static class DruginfoEntity {
        /**
         * cname : 功效
         * ename : Efficacy
         * value : 维生素H是生物素的同义词，它是羧化酶的辅酶，参与机体许多代谢过程。

         * visible : 1
         */

        private String cname;
        private String ename;
        private String value;
        private String visible;

        public void setCname(String cname) {
            // Wraps the title in brackets, so "功效" becomes "【功效】" and null becomes "【null】"
            // through string concatenation. Passing an already wrapped title nests the brackets
            // again.
            this.cname = "【"+cname+"】";
        }

        public void setEname(String ename) {
            this.ename = ename;
        }

        public void setValue(String value) {
            // Appends a blank-line gap, so a sample value already ending in "\n\n" ends up with
            // four newlines, and null becomes "null\n\n". Code that fills value without this
            // setter keeps the raw text.
            this.value = value+"\n\n";
        }

        public void setVisible(String visible) {
            this.visible = visible;
        }

        public String getCname() {
            return cname;
        }

        public String getEname() {
            return ename;
        }

        public String getValue() {
            return value;
        }

        public String getVisible() {
            return visible;
        }
    }

    /**
     * One news item: id, title and source as strings, plus a photo address that does not appear in
     * the sample.
     */
    public static class NewsEntity {
        /**
         * cjid : 27363
         * cjtitle : 12条谣言击穿减肥断食误区
         * cjsrc : 腾讯医典
         */

        private String photo;
        private String cjid;
        private String cjtitle;
        private String cjsrc;

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setCjid(String cjid) {
            this.cjid = cjid;
        }

        public void setCjtitle(String cjtitle) {
            this.cjtitle = cjtitle;
        }

        public void setCjsrc(String cjsrc) {
            this.cjsrc = cjsrc;
        }

        public String getPhoto() {
            return photo;
        }

        public String getCjid() {
            return cjid;
        }

        public String getCjtitle() {
            return cjtitle;
        }

        public String getCjsrc() {
            return cjsrc;
        }
    }

    /**
     * Linked disease with a string name and a string id.
     */
    public static class DiseaseEntity {
        /**
         * name : 失眠
         * id : 568
         */

        private String name;
        private String id;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
