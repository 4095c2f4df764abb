/*
 * Holds the app's link directory as static tables of sites where sats can be earned or spent, with
 * one earn table and one spend table for each of ten languages, plus one global display flag. Each
 * table is an array of rows, and each row is a three-element String array: the https URL, an
 * upper-case label, and a short description. All members are public, static and non-final, so
 * there is one copy per loaded class, and any reassignment or element write is seen by every
 * reader. Nothing here maps a locale to a table, so a caller picks a pair by naming the field.
 */
package app.directory;

/**
 * This class contains the web sites that provide resource to spend and earn sats
 */

public final class SiteDirectory {

    /**
     * Starts as true when the class initializes and is not read or written anywhere in this class.
     * Because it is static and not final, any code can flip it at run time, and every later reader
     * sees the new value until it changes again or the class is reloaded. It does not persist
     * across process restarts.
     */
    public static boolean darkMode = true;

    /**
     * Earn table for English with 11 rows. Column 0 is the URL to open, column 1 is the label, and
     * column 2 is the description. The label is not derived from the URL host. For example, row 2
     * links to a Google Play listing but carries the label BLINGFI.COM, so code must not compute
     * one from the other. Every earn table in this class lists the same 11 sites in this exact
     * order, so earnSites*[i][0] names the same URL in every language. The trailing comma after
     * the last row is legal Java and adds no element.
     */
    public static String[][] earnSitesEnglish = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Listen to podcasts for sats"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Play to earn sats"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Play games to earn"},
            {"https://satsy.com", "SATSY.COM", "Earn sats for actions"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Play to earn bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Spend to earn"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Earn sats for tweeting"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Fullfill Amazon orders to earn"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Where to earn sats"},
            {"https://cointiply.com", "COINTIPLY.COM", "Rewards platform"},
            {"https://lolli.com", "LOLLI.COM", "Sats rewards and cashback"},
    } ;

    /**
     * Spend table for English with 14 rows, using the same three-column layout as the earn tables.
     * FOLDAPP.COM and PURSE.IO also appear in the earn tables. PURSE.IO points to the bare domain
     * here but to the ways-to-earn path there, so a site's URL can differ between the two kinds of
     * list. The AMAZON row's label is not a domain, and its URL points to a guide on another host.
     * The Indonesian, Vietnamese, Japanese, Polish, Russian, Portuguese and French spend tables
     * keep this row order. The Italian, Spanish and German ones do not.
     */
    public static String[][] spendSitesEnglish = {
            {"https://bitrefill.com", "BITREFILL.COM", "Live on crypto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Bitcoin stores search engine"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Travel site"},
            {"https://btcmap.org", "BTCMAP.ORG", "Global map of stores"},
            {"https://tipcards.io","TIPCARDS.IO","Tip cards"},
            {"https://foldapp.com", "FOLDAPP.COM", "Spend to earn"},
            {"https://purse.io", "PURSE.IO", "15% Amazon discount"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin merchandising"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "How to buy on Amazon with Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Places to spend sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Travel site"},
            {"https://coincards.com/","COINCARDS.COM","Gift cards"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Gift cards"},
            {"https://twitch.tv/", "TWITCH.TV","Gaming live streaming"},
    } ;

    /**
     * Indonesian earn table with the same 11 URLs and labels, in the same order, as the English
     * earn table. Only column 2 differs. When adding or removing a site, edit every earn table at
     * the same index so that index-based lookups stay aligned across languages.
     */
    public static String[][] earnSitesIndonesian = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Dengarkan podcast untuk bitcoin"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Main untuk mendapatkan bitcoin"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Mainkan game untuk mendapatkan"},
            {"https://satsy.com", "SATSY.COM", "Dapatkan bitcoin untuk tindakan"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Mainkan untuk mendapatkan bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Belanjakan untuk mendapatkan"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Dapatkan bitcoin untuk tweet"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Penuhi pesanan Amazon untuk mendapatkan"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Di mana mendapatkan sat"},
            {"https://cointiply.com", "COINTIPLY.COM", "Platform hadiah"},
            {"https://lolli.com", "LOLLI.COM", "hadiah bitcoin dan cashback"},
    } ;

    /**
     * Indonesian spend table with 14 rows in the English spend order, so
     * spendSitesIndonesian[3][1] and spendSitesEnglish[3][1] are both BTCMAP.ORG. The first row's
     * description repeats the English text exactly. Only column 2 is language-specific, and the
     * URL and label columns match the English table row for row.
     */
    public static String[][] spendSitesIndonesian = {
            {"https://bitrefill.com", "BITREFILL.COM", "Live on crypto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Mesin pencari toko Bitcoin"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Situs perjalanan"},
            {"https://btcmap.org", "BTCMAP.ORG", "Peta toko global"},
            {"https://tipcards.io","TIPCARDS.IO","Kartu tip"},
            {"https://foldapp.com", "FOLDAPP.COM", "Belanjakan untuk mendapatkan"},
            {"https://purse.io", "PURSE.IO", "Diskon 15% Amazon"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Merchandising Bitcoin"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Cara membeli di Amazon dengan Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Tempat menghabiskan sat"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Situs perjalanan"},
            {"https://coincards.com/","COINCARDS.COM","Kartu hadiah"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Kartu hadiah"},
            {"https://twitch.tv/", "TWITCH.TV","Game live streaming"},
    } ;


    /**
     * Vietnamese earn table in the shared 11-row earn order. Its descriptions contain precomposed
     * and combining Latin letters with diacritics. Java string literals are decoded using the
     * compiler's source encoding, so this file must be compiled as the encoding it is saved in
     * (normally UTF-8), or these characters turn into mojibake in the built app.
     */
    public static String[][] earnSitesVietnamese = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Nghe podcast để kiếm bitcoin"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Chơi để kiếm bitcoin"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Chơi trò chơi để kiếm tiền"},
            {"https://satsy.com", "SATSY.COM", "Kiếm bitcoin cho hành động"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Chơi để kiếm bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Chi tiêu để kiếm tiền"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Kiếm bitcoin để tweet"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Điền đầy đủ đơn hàng Amazon để kiếm tiền"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Nơi kiếm sats"},
            {"https://cointiply.com", "COINTIPLY.COM", "Rewards platform"},
            {"https://lolli.com", "LOLLI.COM", "phần thưởng bitcoin và tiền hoàn lại"},
    } ;

    /**
     * Vietnamese spend table, again in English spend order, with 14 rows. Some descriptions in
     * column 2, such as the Bitrefill and gift-card rows, are identical to the English text. Code
     * that checks whether a table is translated by comparing strings with English would therefore
     * treat those rows as untranslated.
     */
    public static String[][] spendSitesVietnamese = {
            {"https://bitrefill.com", "BITREFILL.COM", "Live on crypto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Bitcoin lưu trữ công cụ tìm kiếm"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Trang web du lịch"},
            {"https://btcmap.org", "BTCMAP.ORG", "Bản đồ cửa hàng toàn cầu"},
            {"https://tipcards.io","TIPCARDS.IO","Mẹo thẻ"},
            {"https://foldapp.com", "FOLDAPP.COM", "Chi tiêu để kiếm tiền"},
            {"https://purse.io", "PURSE.IO", "Giảm giá 15% trên Amazon"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin merchandising"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Cách mua trên Amazon bằng Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Nơi chi tiêu sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Trang web du lịch"},
            {"https://coincards.com/","COINCARDS.COM","Gift cards"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Gift cards"},
            {"https://twitch.tv/", "TWITCH.TV","Phát trực tiếp trò chơi"},
    } ;


    /**
     * Japanese earn table in the shared earn order. Its descriptions are mostly CJK characters
     * mixed with Latin words such as Amazon and sats. String.length() counts UTF-16 code units,
     * not visual width, so any truncation or layout based on length will measure these strings
     * differently from Latin ones of similar on-screen size.
     */
    public static String[][] earnSitesJapanese = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "ビットコインのポッドキャストを聞く"},
            {"https://www.thndr.games/", "THNDR.GAMES", "プレイしてビットコインを獲得"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "ゲームをプレイして稼ぐ"},
            {"https://satsy.com", "SATSY.COM", "アクションでビットコインを獲得"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "プレイしてビットコインを獲得"},
            {"https://foldapp.com", "FOLDAPP.COM", "お金を稼ぐ"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "ツイートでビットコインを獲得"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Amazon の注文をフルフィルして稼ぐ"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "sats を獲得する場所"},
            {"https://cointiply.com", "COINTIPLY.COM", "報酬プラットフォーム"},
            {"https://lolli.com", "LOLLI.COM", "ビットコインの報酬とキャッシュバック"},
    } ;

    /**
     * Japanese spend table with 14 rows in English spend order. Its descriptions mix full-width
     * Japanese text with ASCII spaces and digits, for example the Amazon discount row with its 15%
     * figure. URLs and labels stay ASCII and match the English rows index for index.
     */
    public static String[][] spendSitesJapanese = {
            {"https://bitrefill.com", "BITREFILL.COM", "暗号でライブ"},
            {"https://spendabit.co/", "SPENDABIT.CO", "ビットコイン ストア検索エンジン"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "旅行サイト"},
            {"https://btcmap.org", "BTCMAP.ORG", "店舗のグローバルマップ"},
            {"https://tipcards.io","TIPCARDS.IO","ヒントカード"},
            {"https://foldapp.com", "FOLDAPP.COM", "お金を稼ぐ"},
            {"https://purse.io", "PURSE.IO", "Amazon 15% 割引"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "ビットコインのマーチャンダイジング"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "ビットコインでAmazonで購入する方法"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "SAT を使う場所"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "旅行サイト"},
            {"https://coincards.com/","COINCARDS.COM","ギフトカード"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","ギフトカード"},
            {"https://twitch.tv/", "TWITCH.TV","ゲームのライブ ストリーミング"},
    } ;

    /**
     * Polish earn table in the shared 11-row order. Unlike the other tables, its last row has no
     * trailing comma. Both forms compile to the same array length, so adding a row after LOLLI.COM
     * here requires inserting a comma first.
     */
    public static String[][] earnSitesPolish = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Słuchaj podcastów za bitcoin"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Graj, aby zarabiać bitcoiny"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Graj w gry, aby zarabiać"},
            {"https://satsy.com", "SATSY.COM", "Zbieraj saty za działania"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Graj, aby zarobić bitcoiny"},
            {"https://foldapp.com", "FOLDAPP.COM", "Wydawaj, aby zarabiać"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Zbieraj satyry za tweetowanie"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Realizuj zamówienia Amazon, aby zarabiać"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Gdzie zarobić bitcoiny"},
            {"https://cointiply.com", "COINTIPLY.COM", "Platforma Rewards"},
            {"https://lolli.com", "LOLLI.COM", "Nagrody Sats i cashback"}
    } ;

    /**
     * Polish spend table with 14 rows in English spend order. The AMAZON row's description is the
     * English text verbatim, and the others use Polish diacritics, which depend on the same
     * source-encoding rule as every non-ASCII literal in the class.
     */
    public static String[][] spendSitesPolish = {
            {"https://bitrefill.com", "BITREFILL.COM", "Na żywo na krypto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Wyszukiwarka sklepów Bitcoin"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Witryna turystyczna"},
            {"https://btcmap.org", "BTCMAP.ORG", "Globalna mapa sklepów"},
            {"https://tipcards.io","TIPCARDS.IO","Karty napiwków"},
            {"https://foldapp.com", "FOLDAPP.COM", "Wydawaj, aby zarabiać"},
            {"https://purse.io", "PURSE.IO", "15% rabatu Amazon"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Sprzedaż bitcoinów"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "How to buy on Amazon with Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Miejsca do spędzenia sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Witryna turystyczna"},
            {"https://coincards.com/","COINCARDS.COM","Karty podarunkowe"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Karty podarunkowe"},
            {"https://twitch.tv/", "TWITCH.TV","Transmisje na żywo z gier"},
    } ;

    /**
     * Italian earn table in the shared earn order, so index 7 is PURSE.IO with the ways-to-earn
     * path and index 10 is LOLLI.COM, the same as in English. Some rows contain a double space
     * after the label's comma. That whitespace sits between array elements and does not change any
     * string value.
     */
    public static String[][] earnSitesItalian = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Ascolta podcast per guadagnare sat"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Gioca per vincere i tornei"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Giochi per giocare"},
            {"https://satsy.com", "SATSY.COM",  "Guadagna sat con le azioni"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Gioca per guadagnare Bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Gastar para ganar"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Guadagna sat twittando"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Evadi ordini Amazon per guadagnare"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Dove guadagnare sat"},
            {"https://cointiply.com", "COINTIPLY.COM","Piattaforma premi"},
            {"https://lolli.com", "LOLLI.COM", "Premi e rimborsi SAT"},
    } ;

    /**
     * Italian spend table with 14 rows whose order differs from English. For example,
     * spendSitesItalian[2][1] is BTCMAP.ORG while spendSitesEnglish[2][1] is TRAVALA.COM, and
     * PURSE.IO moves from index 6 to index 9. Lookups by row index across languages therefore give
     * different sites here. Matching on column 0 or column 1 is the only stable way to pair rows.
     * The array closes with a brace and semicolon and no space before it, which is equivalent to
     * the other tables.
     */
    public static String[][] spendSitesItalian = {
            {"https://bitrefill.com", "BITREFILL.COM", "Vivere nelle criptovalute"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Bitcoin Store Locator"},
            {"https://btcmap.org", "BTCMAP.ORG", "Mappa mondiale dei negozi"},
            {"https://foldapp.com", "FOLDAPP.COM", "Spendi per vincere"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin-Merchandising"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Sito di viaggi"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Come acquistare su amazon con bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Siti per spendere monete"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Sito di viaggi"},
            {"https://purse.io", "PURSE.IO", "15% di sconto Amazon"},
            {"https://tipcards.io","TIPCARDS.IO","Tip Cards"},
            {"https://coincards.com/","COINCARDS.COM","Buoni regalo"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Buoni regalo"},
            {"https://twitch.tv/", "TWITCH.TV", "Gaming Live Streaming"},
    };

    /**
     * Spanish earn table in the shared 11-row earn order. URLs and labels match the English earn
     * table at every index, and only column 2 is in Spanish.
     */
    public static String[][] earnSitesSpanish = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Escuchar podcasts para ganar sats"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Jugar para ganar sats"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Jugar juegos para ganar"},
            {"https://satsy.com", "SATSY.COM","Ganar sats por acciones"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Jugar para ganar Bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Gastar para ganar"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Ganar sats por twittear"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Cumplir con los pedidos de Amazon para ganar"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Donde ganar sats"},
            {"https://cointiply.com", "COINTIPLY.COM","Plataforma de recompensas"},
            {"https://lolli.com", "LOLLI.COM", "Recompensas y reembolso de sats"},
    } ;

    /**
     * Spanish spend table that follows the Italian spend order, not the English one. Starting from
     * index 0, the sequence is Bitrefill, Spendabit, BTCMap, Fold, Satoshistore, Travala, then the
     * Amazon guide, and so on. Index 2 is BTCMAP.ORG, and TIPCARDS.IO is at index 10 rather than
     * 4. All 14 sites of the English spend table are still present, each exactly once.
     */
    public static String[][] spendSitesSpanish = {
            {"https://bitrefill.com", "BITREFILL.COM", "Vivir en cripto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Buscador de tiendas Bitcoin"},
            {"https://btcmap.org", "BTCMAP.ORG", "Mapa mundial de tiendas"},
            {"https://foldapp.com", "FOLDAPP.COM", "Gastar para ganar"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin-Merchandising"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Sitio de viajes"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Como comprar en amazon con bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Sitios para gastar monedas"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Sitio de viajes"},
            {"https://purse.io", "PURSE.IO", "15% de descuento Amazon"},
            {"https://tipcards.io","TIPCARDS.IO","Tarjetas de propina"},
            {"https://coincards.com/","COINCARDS.COM","Tarjetas de regalo"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Tarjetas de regalo"},
            {"https://twitch.tv/", "TWITCH.TV", "Transmisión en vivo de juegos"},
    } ;

    /**
     * German earn table in the shared earn order, with 11 rows. Descriptions use German umlauts,
     * which are subject to the source-encoding requirement. URLs and labels are identical to the
     * English earn rows at the same index.
     */
    public static String[][] earnSitesGerman = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Podcasts anhören, um Sats zu verdienen"},
            {"https://www.thndr.games/", "THNDR.GAMES", "Spiele um Bitcoin zu verdienen"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Spiele um Sats zu verdienen"},
            {"https://satsy.com", "SATSY.COM",  "Bitcoin verdienen für Aktionen"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Spiele um Bitcoin zu verdienen"},
            {"https://foldapp.com", "FOLDAPP.COM", "Ausgeben um zu verdienen"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Bitcoin fürs Twittern verdienen"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Amazon-Bestellungen erfüllen, um zu verdienen"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Wo man Sats verdienen kann"},
            {"https://cointiply.com", "COINTIPLY.COM","Plattform für Belohnungen"},
            {"https://lolli.com", "LOLLI.COM", "Sats Belohnungen und Cashback"},
    } ;

    /**
     * German spend table with a third distinct row order. TIPCARDS.IO is at index 1, PURSE.IO at
     * 4, TRAVALA.COM at 6 and FOLDAPP.COM at 7. Rows 8 to 13 line up with the English spend table:
     * Amazon guide, spending-bitcoin, CheapAir, Coincards, eGifter, Twitch. Rows 0 to 7 do not, so
     * index-based pairing with other languages only holds for those last six.
     */
    public static String[][] spendSitesGerman = {
            {"https://bitrefill.com", "BITREFILL.COM", "Mit Crypto leben"},
            {"https://tipcards.io","TIPCARDS.IO","Tipp Karten"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Suchmaschine für Bitcoin-Shops"},
            {"https://btcmap.org", "BTCMAP.ORG", "Weltweite Karte von Geschäften"},
            {"https://purse.io", "PURSE.IO", "15% Amazon Rabatt"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin-Merchandising"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Reise-Website"},
            {"https://foldapp.com", "FOLDAPP.COM", "Ausgeben um zu verdienen"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Wie man mit Bitcoin bei Amazon kauft"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Orte zum Ausgeben von Sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Reise-Website"},
            {"https://coincards.com/","COINCARDS.COM","Gutscheine"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Gutscheine"},
            {"https://twitch.tv/", "TWITCH.TV", "Gaming Live Streaming"},
    } ;

    /**
     * Russian earn table in the shared earn order, with Cyrillic descriptions. URLs and labels are
     * the same ASCII strings as in every other earn table, so a search or sort on column 1 gives
     * the same order for all languages.
     */
    public static String[][] earnSitesRussian = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Слушайте подкасты"},
            {"https://www.thndr.games/", "THNDR.GAMES",  "Играйте, чтобы заработать"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Играйте в игры, чтобы заработать"},
            {"https://satsy.com", "SATSY.COM", "Зарабатывайте сатоши за действия"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Играйте, чтобы заработать биткойны"},
            {"https://foldapp.com", "FOLDAPP.COM", "Потратьте, чтобы заработать"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Зарабатывайте на твитах"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Выполняйте заказы Amazon, чтобы заработать"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Где заработать сатс"},
            {"https://cointiply.com", "COINTIPLY.COM","Платформа вознаграждений"},
            {"https://lolli.com", "LOLLI.COM", "Награды и кэшбэк"},
    } ;

    public static String[][] spendSitesRussian = {
            {"https://bitrefill.com", "BITREFILL.COM", "Жить на криптовалюте"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Биткойн хранит поисковую систему"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Туристический сайт"},
            {"https://btcmap.org", "BTCMAP.ORG", "Глобальная карта магазинов"},
            {"https://tipcards.io","TIPCARDS.IO","Подсказки"},
            {"https://foldapp.com", "FOLDAPP.COM", "Потратьте, чтобы заработать"},
            {"https://purse.io", "PURSE.IO", "Скидка Amazon 15\u00a0%"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "мерчендайзинг биткойнов"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Как покупать на Amazon за биткойны"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Места, где можно потратить сат"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Туристический сайт"},
            {"https://coincards.com/","COINCARDS.COM","Подарочные карты"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Подарочные карты"},
            {"https://twitch.tv/", "TWITCH.TV", "Прямая трансляция игр"},
    } ;

    /**
     * Portuguese earn table in the shared 11-row earn order. Only column 2 differs from the
     * English table. The URL and label columns are copies of the English ones at each index.
     */
    public static String[][] earnSitesPortuguese = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Ouvir podcasts para sats"},
            {"https://www.thndr.games/", "THNDR.GAMES",  "Jogue para ganhar sats"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Jogue para ganhar"},
            {"https://satsy.com", "SATSY.COM", "Ganhe sats por ações"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Jogue para ganhar bitcoin"},
            {"https://foldapp.com", "FOLDAPP.COM", "Gaste para ganhar"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Ganhe sats por twittar"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Preencher pedidos da Amazon para ganhar"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Onde ganhar sats"},
            {"https://cointiply.com", "COINTIPLY.COM","Plataforma de recompensas"},
            {"https://lolli.com", "LOLLI.COM", "Recompensas Sats e cashback"},
    } ;

    /**
     * Portuguese spend table with 14 rows in English spend order. Column 2 of the eGifter row is
     * the English text, while the neighbouring Coincards row has a Portuguese phrase. So two rows
     * with the same English description can differ within one translated table.
     */
    public static String[][] spendSitesPortuguese = {
            {"https://bitrefill.com", "BITREFILL.COM", "Ao vivo na criptografia"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Mecanismo de busca de lojas Bitcoin"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Site de viagens"},
            {"https://btcmap.org", "BTCMAP.ORG", "Mapa global de lojas"},
            {"https://tipcards.io","TIPCARDS.IO","Cartões de dicas"},
            {"https://foldapp.com", "FOLDAPP.COM", "Gaste para ganhar"},
            {"https://purse.io", "PURSE.IO", "15% de desconto na Amazon"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Bitcoin merchandising"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Como comprar na Amazon com Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Lugares para gastar sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Site de viagens"},
            {"https://coincards.com/","COINCARDS.COM","Cartões-presente"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Gift cards"},
            {"https://twitch.tv/", "TWITCH.TV", "Transmissão ao vivo de jogos"},
    } ;

    /**
     * French earn table in the shared earn order. Its descriptions contain accented letters,
     * including an initial capital É in row 0. Case-insensitive matching on these strings needs
     * locale-aware comparison rather than plain ASCII folding.
     */
    public static String[][] earnSitesFrench = {
            {"https://www.fountain.fm", "FOUNTAIN.FM", "Écouter des podcasts pour les sats"},
            {"https://www.thndr.games/", "THNDR.GAMES",  "Jouer pour gagner des sats"},
            {"https://play.google.com/store/apps/details?id=com.bling.bitcoinpop", "BLINGFI.COM", "Jouer à des jeux pour gagner"},
            {"https://satsy.com", "SATSY.COM", "Gagnez des sats pour des actions"},
            {"https://play.google.com/store/apps/details?id=earn.free.bitcoin", "FREEBITCOINAPP.NET", "Jouer pour gagner des bitcoins"},
            {"https://foldapp.com", "FOLDAPP.COM", "Dépenser pour gagner"},
            {"https://tweetoshi.com/", "TWEETOSHI.COM", "Gagnez des sats pour tweeter"},
            {"https://purse.io/ways-to-earn", "PURSE.IO", "Remplir les commandes Amazon pour gagner"},
            {"https://www.stacksats.how", "STACKSATS.HOW", "Où gagner des sats"},
            {"https://cointiply.com", "COINTIPLY.COM","Plateforme de récompenses"},
            {"https://lolli.com", "LOLLI.COM", "Récompenses Sats et cashback"},
    } ;

    public static String[][] spendSitesFrench = {
            {"https://bitrefill.com", "BITREFILL.COM", "Vivre sur crypto"},
            {"https://spendabit.co/", "SPENDABIT.CO", "Moteur de recherche de magasins Bitcoin"},
            {"https://www.travala.com/payment-options", "TRAVALA.COM", "Site de voyage"},
            {"https://btcmap.org", "BTCMAP.ORG", "Carte globale des magasins"},
            {"https://tipcards.io","TIPCARDS.IO","Cartes de conseils"},
            {"https://foldapp.com", "FOLDAPP.COM", "Dépenser pour gagner"},
            {"https://purse.io", "PURSE.IO", "15\u00a0% de réduction Amazon"},
            {"https://satoshistore.io/", "SATOSHISTORE.IO", "Merchandising Bitcoin"},
            {"https://99bitcoins.com/bitcoin/amazon/", "AMAZON", "Comment acheter sur Amazon avec Bitcoin"},
            {"https://spending-bitcoin.com//", "SPENDING-BITCOIN.COM", "Endroits pour dépenser des sats"},
            {"https://www.cheapair.com", "CHEAPAIR.COM", "Site de voyage"},
            {"https://coincards.com/","COINCARDS.COM","Cartes cadeaux"},
            {"https://www.egifter.com/buy-gift-cards-with-bitcoin","EGIFTER.COM","Cartes-cadeaux"},
            {"https://twitch.tv/", "TWITCH.TV", "Diffusion de jeux en direct"},
    } ;

}
