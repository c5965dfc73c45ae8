/*
 * Builds the fixed, ordered catalogue of selectable languages, each pairing a flag drawable with a
 * Locale, and starts with the first entry selected. The order of the add calls is the order an
 * adapter shows them in, so positions and selectedItem are indices into this list. Two entries
 * depend on the API level, so the list holds 43 entries on API 22 and above and 41 below.
 */
package audio;

import android.os.Build;

import com.ralrelio.rainsounds.R;
import com.medio.myutilities.LanguagesBase;

import java.util.Locale;

public class LanguageList extends LanguagesBase
{
    public LanguageList()
    {
        // Index 0, en-GB, is the default selection.
        langList.add(new LanguagesBase.language(R.drawable.en_gb, new Locale("en", "GB")));
        langList.add(new LanguagesBase.language(R.drawable.pl_pl, new Locale("pl", "PL")));
        langList.add(new LanguagesBase.language(R.drawable.de_de, new Locale("de", "DE")));
        langList.add(new LanguagesBase.language(R.drawable.pt_pt, new Locale("pt", "PT")));
        langList.add(new LanguagesBase.language(R.drawable.br_br, new Locale("pt", "BR")));
        langList.add(new LanguagesBase.language(R.drawable.ru_ru, new Locale("ru", "RU")));
        langList.add(new LanguagesBase.language(R.drawable.it_it, new Locale("it", "IT")));
        langList.add(new LanguagesBase.language(R.drawable.es_es, new Locale("es", "ES")));
        langList.add(new LanguagesBase.language(R.drawable.hu_hu, new Locale("hu", "HU")));
        langList.add(new LanguagesBase.language(R.drawable.hi_in, new Locale("hi", "IN")));
        langList.add(new LanguagesBase.language(R.drawable.ar_eg, new Locale("ar", "EG")));
        langList.add(new LanguagesBase.language(R.drawable.zh_cn, new Locale("zh", "CN")));
        langList.add(new LanguagesBase.language(R.drawable.fr_fr, new Locale("fr", "FR")));
        langList.add(new LanguagesBase.language(R.drawable.cz_cz, new Locale("cs", "CZ")));
        langList.add(new LanguagesBase.language(R.drawable.sk_sk, new Locale("sk", "SK")));
        langList.add(new LanguagesBase.language(R.drawable.jp_jp, new Locale("ja", "JP")));
        langList.add(new LanguagesBase.language(R.drawable.se_se, new Locale("sv", "SE")));
        langList.add(new LanguagesBase.language(R.drawable.dk_dk, new Locale("da", "DK")));
        langList.add(new LanguagesBase.language(R.drawable.bg_bg, new Locale("bg", "BG")));
        langList.add(new LanguagesBase.language(R.drawable.gr_gr, new Locale("el", "GR")));
        langList.add(new LanguagesBase.language(R.drawable.ro_ro, new Locale("ro", "RO")));
        langList.add(new LanguagesBase.language(R.drawable.tr_tr, new Locale("tr", "TR")));
        langList.add(new LanguagesBase.language(R.drawable.vn_vn, new Locale("vi", "VN")));
        langList.add(new LanguagesBase.language(R.drawable.hr_hr, new Locale("hr", "HR")));
        langList.add(new LanguagesBase.language(R.drawable.ir_ir, new Locale("fa", "IR")));
        langList.add(new LanguagesBase.language(R.drawable.kr_kr, new Locale("ko", "KR")));
        // "in" here and "iw" at the end are the older ISO 639 codes for Indonesian and Hebrew, the
        // forms java.util.Locale has long used for them.
        langList.add(new LanguagesBase.language(R.drawable.id_id, new Locale("in", "ID")));
        langList.add(new LanguagesBase.language(R.drawable.nl_nl, new Locale("nl", "NL")));
        langList.add(new LanguagesBase.language(R.drawable.no_no, new Locale("no", "NO")));
        langList.add(new LanguagesBase.language(R.drawable.fi_fi, new Locale("fi", "FI")));
        langList.add(new LanguagesBase.language(R.drawable.ph_ph, new Locale("tl", "PH")));
        langList.add(new LanguagesBase.language(R.drawable.ua_ua, new Locale("uk", "UA")));
        langList.add(new LanguagesBase.language(R.drawable.my_my, new Locale("ms", "MY")));
        langList.add(new LanguagesBase.language(R.drawable.bd_bd, new Locale("bn", "BD")));
        // Marathi, Tamil and Telugu reuse the hi_in flag, as Kannada does below. Likewise tl-PH
        // and fil-PH share ph_ph, so a drawable alone does not identify an entry.
        langList.add(new LanguagesBase.language(R.drawable.hi_in, new Locale("mr", "IN")));
        langList.add(new LanguagesBase.language(R.drawable.hi_in, new Locale("ta", "IN")));
        langList.add(new LanguagesBase.language(R.drawable.hi_in, new Locale("te", "IN")));
        // fil and kn are added only on API 22 (LOLLIPOP_MR1) or newer. Because they sit mid-list,
        // every later entry's index shifts: sr-RS is index 39 on newer devices but 37 on older
        // ones. A stored index therefore does not map to the same language across API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            langList.add(new LanguagesBase.language(R.drawable.ph_ph, new Locale("fil", "PH")));
            langList.add(new LanguagesBase.language(R.drawable.hi_in, new Locale("kn", "IN")));
        }
        langList.add(new LanguagesBase.language(R.drawable.rs_rs, new Locale("sr", "RS")));
        langList.add(new LanguagesBase.language(R.drawable.si_si, new Locale("sl", "SI")));
        langList.add(new LanguagesBase.language(R.drawable.th_th, new Locale("th", "TH")));
        langList.add(new LanguagesBase.language(R.drawable.il_il, new Locale("iw", "IL")));

        // selectedItem is the index the adapter compares against when checking a row's radio
        // button; 0 selects en-GB.
        selectedItem = 0;
    }
}
