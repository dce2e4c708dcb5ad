/*
 * Provides a Compose click modifier without visual feedback and a fixed, in-memory table of
 * countries, each held as three strings: a spaced display name, an underscore-joined form and a
 * two-letter code. The modifier is independent of the table. Callers convert between forms through
 * CountryList: a display name leads to its formatted string or its code, and a formatted string
 * leads back to its display name. Every lookup is a linear scan over the same read-only list that
 * returns the first match or null. There is no mutable state, so calls can be made in any order.
 */
package com.dalvalix.reporter.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

// Clickable modifier that shows no ripple indication.
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    // The clickable call sits inside composed so that remember has a composition to attach to.
    // Each element using this modifier gets its own MutableInteractionSource, and it survives
    // recomposition instead of being recreated on every pass. Passing indication as null is what
    // removes the ripple; the element still receives click handling and click semantics from
    // clickable.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) {
        // The trailing lambda becomes clickable's onClick and forwards to the caller's handler
        // once per click. Because composed re-runs on recomposition, the handler passed in the
        // most recent composition is the one invoked.
        onClick()
    }
}

/**
 * Kotlin objects are initialized lazily on first access, so the list and displayNames are built
 * once, the first time any member is touched. Nothing here is reassigned afterwards.
 */
object CountryList {
    /**
     * Each entry is built positionally from three strings, so adding a country means keeping that
     * order. The underscore form is not always the display name with spaces replaced; the
     * Democratic Republic of the Congo and Côte d'Ivoire entries drop punctuation and words. The
     * list is mostly alphabetical, but North Korea sits after Czechia and South Korea after South
     * Sudan. Any ordering shown to users comes from this sequence, not from sorting. All lookups
     * below depend on the name and formatted values staying unique.
     */
    val countries = listOf(
        CountryEntry("Afghanistan", "Afghanistan", "AF"),
        CountryEntry("Albania", "Albania", "AL"),
        CountryEntry("Algeria", "Algeria", "DZ"),
        CountryEntry("Andorra", "Andorra", "AD"),
        CountryEntry("Angola", "Angola", "AO"),
        CountryEntry("Antigua and Barbuda", "Antigua_and_Barbuda", "AG"),
        CountryEntry("Argentina", "Argentina", "AR"),
        CountryEntry("Armenia", "Armenia", "AM"),
        CountryEntry("Australia", "Australia", "AU"),
        CountryEntry("Austria", "Austria", "AT"),
        CountryEntry("Azerbaijan", "Azerbaijan", "AZ"),
        CountryEntry("Bahamas", "Bahamas", "BS"),
        CountryEntry("Bahrain", "Bahrain", "BH"),
        CountryEntry("Bangladesh", "Bangladesh", "BD"),
        CountryEntry("Barbados", "Barbados", "BB"),
        CountryEntry("Belarus", "Belarus", "BY"),
        CountryEntry("Belgium", "Belgium", "BE"),
        CountryEntry("Belize", "Belize", "BZ"),
        CountryEntry("Benin", "Benin", "BJ"),
        CountryEntry("Bhutan", "Bhutan", "BT"),
        CountryEntry("Bolivia", "Bolivia", "BO"),
        CountryEntry("Bosnia and Herzegovina", "Bosnia_and_Herzegovina", "BA"),
        CountryEntry("Botswana", "Botswana", "BW"),
        CountryEntry("Brazil", "Brazil", "BR"),
        CountryEntry("Brunei", "Brunei", "BN"),
        CountryEntry("Bulgaria", "Bulgaria", "BG"),
        CountryEntry("Burkina Faso", "Burkina_Faso", "BF"),
        CountryEntry("Burundi", "Burundi", "BI"),
        CountryEntry("Cabo Verde", "Cabo_Verde", "CV"),
        CountryEntry("Cambodia", "Cambodia", "KH"),
        CountryEntry("Cameroon", "Cameroon", "CM"),
        CountryEntry("Canada", "Canada", "CA"),
        CountryEntry("Central African Republic", "Central_African_Republic", "CF"),
        CountryEntry("Chad", "Chad", "TD"),
        CountryEntry("Chile", "Chile", "CL"),
        CountryEntry("China", "China", "CN"),
        CountryEntry("Colombia", "Colombia", "CO"),
        CountryEntry("Comoros", "Comoros", "KM"),
        CountryEntry("Congo", "Congo", "CG"),
        CountryEntry("Congo, Democratic Republic of the", "Congo_Democratic_Republic", "CD"),
        CountryEntry("Costa Rica", "Costa_Rica", "CR"),
        CountryEntry("Côte d'Ivoire", "Cote_dIvoire", "CI"),
        CountryEntry("Croatia", "Croatia", "HR"),
        CountryEntry("Cuba", "Cuba", "CU"),
        CountryEntry("Cyprus", "Cyprus", "CY"),
        CountryEntry("Czechia", "Czechia", "CZ"),
        CountryEntry("North Korea", "North_Korea", "KP"),
        CountryEntry("Denmark", "Denmark", "DK"),
        CountryEntry("Djibouti", "Djibouti", "DJ"),
        CountryEntry("Dominica", "Dominica", "DM"),
        CountryEntry("Dominican Republic", "Dominican_Republic", "DO"),
        CountryEntry("Ecuador", "Ecuador", "EC"),
        CountryEntry("Egypt", "Egypt", "EG"),
        CountryEntry("El Salvador", "El_Salvador", "SV"),
        CountryEntry("Equatorial Guinea", "Equatorial_Guinea", "GQ"),
        CountryEntry("Eritrea", "Eritrea", "ER"),
        CountryEntry("Estonia", "Estonia", "EE"),
        CountryEntry("Eswatini", "Eswatini", "SZ"),
        CountryEntry("Ethiopia", "Ethiopia", "ET"),
        CountryEntry("Fiji", "Fiji", "FJ"),
        CountryEntry("Finland", "Finland", "FI"),
        CountryEntry("France", "France", "FR"),
        CountryEntry("Gabon", "Gabon", "GA"),
        CountryEntry("Gambia", "Gambia", "GM"),
        CountryEntry("Georgia", "Georgia", "GE"),
        CountryEntry("Germany", "Germany", "DE"),
        CountryEntry("Ghana", "Ghana", "GH"),
        CountryEntry("Greece", "Greece", "GR"),
        CountryEntry("Grenada", "Grenada", "GD"),
        CountryEntry("Guatemala", "Guatemala", "GT"),
        CountryEntry("Guinea", "Guinea", "GN"),
        CountryEntry("Guinea-Bissau", "Guinea_Bissau", "GW"),
        CountryEntry("Guyana", "Guyana", "GY"),
        CountryEntry("Haiti", "Haiti", "HT"),
        CountryEntry("Holy See", "Holy_See", "VA"),
        CountryEntry("Honduras", "Honduras", "HN"),
        CountryEntry("Hungary", "Hungary", "HU"),
        CountryEntry("Iceland", "Iceland", "IS"),
        CountryEntry("India", "India", "IN"),
        CountryEntry("Indonesia", "Indonesia", "ID"),
        CountryEntry("Iran", "Iran", "IR"),
        CountryEntry("Iraq", "Iraq", "IQ"),
        CountryEntry("Ireland", "Ireland", "IE"),
        CountryEntry("Israel", "Israel", "IL"),
        CountryEntry("Italy", "Italy", "IT"),
        CountryEntry("Jamaica", "Jamaica", "JM"),
        CountryEntry("Japan", "Japan", "JP"),
        CountryEntry("Jordan", "Jordan", "JO"),
        CountryEntry("Kazakhstan", "Kazakhstan", "KZ"),
        CountryEntry("Kenya", "Kenya", "KE"),
        CountryEntry("Kiribati", "Kiribati", "KI"),
        CountryEntry("Kuwait", "Kuwait", "KW"),
        CountryEntry("Kyrgyzstan", "Kyrgyzstan", "KG"),
        CountryEntry("Laos", "Laos", "LA"),
        CountryEntry("Latvia", "Latvia", "LV"),
        CountryEntry("Lebanon", "Lebanon", "LB"),
        CountryEntry("Lesotho", "Lesotho", "LS"),
        CountryEntry("Liberia", "Liberia", "LR"),
        CountryEntry("Libya", "Libya", "LY"),
        CountryEntry("Liechtenstein", "Liechtenstein", "LI"),
        CountryEntry("Lithuania", "Lithuania", "LT"),
        CountryEntry("Luxembourg", "Luxembourg", "LU"),
        CountryEntry("Madagascar", "Madagascar", "MG"),
        CountryEntry("Malawi", "Malawi", "MW"),
        CountryEntry("Malaysia", "Malaysia", "MY"),
        CountryEntry("Maldives", "Maldives", "MV"),
        CountryEntry("Mali", "Mali", "ML"),
        CountryEntry("Malta", "Malta", "MT"),
        CountryEntry("Marshall Islands", "Marshall_Islands", "MH"),
        CountryEntry("Mauritania", "Mauritania", "MR"),
        CountryEntry("Mauritius", "Mauritius", "MU"),
        CountryEntry("Mexico", "Mexico", "MX"),
        CountryEntry("Micronesia", "Micronesia", "FM"),
        CountryEntry("Moldova", "Moldova", "MD"),
        CountryEntry("Monaco", "Monaco", "MC"),
        CountryEntry("Mongolia", "Mongolia", "MN"),
        CountryEntry("Montenegro", "Montenegro", "ME"),
        CountryEntry("Morocco", "Morocco", "MA"),
        CountryEntry("Mozambique", "Mozambique", "MZ"),
        CountryEntry("Myanmar", "Myanmar", "MM"),
        CountryEntry("Namibia", "Namibia", "NA"),
        CountryEntry("Nauru", "Nauru", "NR"),
        CountryEntry("Nepal", "Nepal", "NP"),
        CountryEntry("Netherlands", "Netherlands", "NL"),
        CountryEntry("New Zealand", "New_Zealand", "NZ"),
        CountryEntry("Nicaragua", "Nicaragua", "NI"),
        CountryEntry("Niger", "Niger", "NE"),
        CountryEntry("Nigeria", "Nigeria", "NG"),
        CountryEntry("North Macedonia", "North_Macedonia", "MK"),
        CountryEntry("Norway", "Norway", "NO"),
        CountryEntry("Oman", "Oman", "OM"),
        CountryEntry("Pakistan", "Pakistan", "PK"),
        CountryEntry("Palau", "Palau", "PW"),
        CountryEntry("Palestine", "Palestine", "PS"),
        CountryEntry("Panama", "Panama", "PA"),
        CountryEntry("Papua New Guinea", "Papua_New_Guinea", "PG"),
        CountryEntry("Paraguay", "Paraguay", "PY"),
        CountryEntry("Peru", "Peru", "PE"),
        CountryEntry("Philippines", "Philippines", "PH"),
        CountryEntry("Poland", "Poland", "PL"),
        CountryEntry("Portugal", "Portugal", "PT"),
        CountryEntry("Qatar", "Qatar", "QA"),
        CountryEntry("Romania", "Romania", "RO"),
        CountryEntry("Russia", "Russia", "RU"),
        CountryEntry("Rwanda", "Rwanda", "RW"),
        CountryEntry("Saint Kitts and Nevis", "Saint_Kitts_and_Nevis", "KN"),
        CountryEntry("Saint Lucia", "Saint_Lucia", "LC"),
        CountryEntry("Saint Vincent and the Grenadines", "Saint_Vincent_and_the_Grenadines", "VC"),
        CountryEntry("Samoa", "Samoa", "WS"),
        CountryEntry("San Marino", "San_Marino", "SM"),
        CountryEntry("Sao Tome and Principe", "Sao_Tome_and_Principe", "ST"),
        CountryEntry("Saudi Arabia", "Saudi_Arabia", "SA"),
        CountryEntry("Senegal", "Senegal", "SN"),
        CountryEntry("Serbia", "Serbia", "RS"),
        CountryEntry("Seychelles", "Seychelles", "SC"),
        CountryEntry("Sierra Leone", "Sierra_Leone", "SL"),
        CountryEntry("Singapore", "Singapore", "SG"),
        CountryEntry("Slovakia", "Slovakia", "SK"),
        CountryEntry("Slovenia", "Slovenia", "SI"),
        CountryEntry("Solomon Islands", "Solomon_Islands", "SB"),
        CountryEntry("Somalia", "Somalia", "SO"),
        CountryEntry("South Africa", "South_Africa", "ZA"),
        CountryEntry("South Sudan", "South_Sudan", "SS"),
        CountryEntry("South Korea", "South_Korea", "KR"),
        CountryEntry("Spain", "Spain", "ES"),
        CountryEntry("Sri Lanka", "Sri_Lanka", "LK"),
        CountryEntry("Sudan", "Sudan", "SD"),
        CountryEntry("Suriname", "Suriname", "SR"),
        CountryEntry("Sweden", "Sweden", "SE"),
        CountryEntry("Switzerland", "Switzerland", "CH"),
        CountryEntry("Syria", "Syria", "SY"),
        CountryEntry("Tajikistan", "Tajikistan", "TJ"),
        CountryEntry("Tanzania", "Tanzania", "TZ"),
        CountryEntry("Thailand", "Thailand", "TH"),
        CountryEntry("Timor-Leste", "Timor_Leste", "TL"),
        CountryEntry("Togo", "Togo", "TG"),
        CountryEntry("Tonga", "Tonga", "TO"),
        CountryEntry("Trinidad and Tobago", "Trinidad_and_Tobago", "TT"),
        CountryEntry("Tunisia", "Tunisia", "TN"),
        CountryEntry("Turkey", "Turkey", "TR"),
        CountryEntry("Turkmenistan", "Turkmenistan", "TM"),
        CountryEntry("Tuvalu", "Tuvalu", "TV"),
        CountryEntry("Uganda", "Uganda", "UG"),
        CountryEntry("Ukraine", "Ukraine", "UA"),
        CountryEntry("United Arab Emirates", "United_Arab_Emirates", "AE"),
        CountryEntry("United Kingdom", "United_Kingdom", "GB"),
        CountryEntry("United States", "United_States", "US"),
        CountryEntry("Uruguay", "Uruguay", "UY"),
        CountryEntry("Uzbekistan", "Uzbekistan", "UZ"),
        CountryEntry("Vanuatu", "Vanuatu", "VU"),
        CountryEntry("Venezuela", "Venezuela", "VE"),
        CountryEntry("Vietnam", "Vietnam", "VN"),
        CountryEntry("Yemen", "Yemen", "YE"),
        CountryEntry("Zambia", "Zambia", "ZM"),
        CountryEntry("Zimbabwe", "Zimbabwe", "ZW")
    )

    /**
     * Derived once from countries and kept in the same order, so index i here names the same
     * country as countries[i]. Edits to the list are picked up at initialization, and the map
     * needs no separate upkeep.
     */
    val displayNames = countries.map { it.name }

    /**
     * The lookup compares the whole string exactly and is case-sensitive, with no trimming. For
     * example, getFormatted("costa rica") returns null because no name matches in lowercase. A
     * value taken from displayNames always finds its entry. Because find stops at the first match,
     * a duplicated name would make later entries unreachable.
     */
    fun getFormatted(name: String) = countries.find { it.name == name }?.formatted

    /**
     * This is the reverse of getFormatted: it searches by the formatted field and returns the
     * entry's name, or null when nothing matches. For any value from displayNames,
     * getDisplay(getFormatted(x)) returns x, provided no two entries share a formatted string.
     * Like the other lookups, it scans the whole list in the worst case.
     */
    fun getDisplay(formatted: String) = countries.find { it.formatted == formatted }?.name

    /**
     * The lookup is keyed by display name, not by the underscore form. For one-word countries the
     * two strings coincide, so getCode("Chad") and a lookup with its formatted form behave the
     * same. For multi-word countries only the spaced form matches: "United_States" finds no name
     * and yields null, while "United States" yields its code. Callers that hold only a formatted
     * string can go through getDisplay first.
     */
    fun getCode(name: String) = countries.find { it.name == name }?.code
}
