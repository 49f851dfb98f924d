/*
 * Holds fixed study content as in-memory lists. Five lists of AuthorMatchPair records pair a work
 * with its author, split by language and, for English, into prose and poetry. A sixth list holds
 * FormulaHackSheet records, each wrapping FormulaHackItem rows for one subject. Nothing here
 * computes or changes anything. Every property is a read-only List built from literal constructor
 * calls, so readers get entries in the order they are written. All six properties are created
 * together when the SmartHacksData object is first accessed, and they share no state beyond living
 * in that object.
 */
package com.example.data

/**
 * As a Kotlin object this is a single instance whose properties are initialized in declaration
 * order on first access. Since every list is built from literals, no property depends on another's
 * contents. Adding an entry needs only one more constructor call in the right list. Across the
 * five author lists every id shown is unique, and each list uses its own prefix: EP, EPO, UM, HL
 * or SAN12_.
 */
object SmartHacksData {

    /**
     * Eleven English prose entries, EP1 to EP11. Every AuthorMatchPair call here and in the other
     * four author lists passes five positional values in one order: an id, the work's title, its
     * author, a form label and a SubjectScript. In this list the label is always "Prose" and the
     * script is always LATIN. The two trailing values therefore carry no per-entry information,
     * and entries differ only in id, title and author.
     */
    val englishProsePairs = listOf(
        AuthorMatchPair("EP1", "Indian Civilization and Culture", "Mahatma Gandhi", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP2", "Bharat is My Home", "Dr. Zakir Hussain", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP3", "A Pinch of Snuff", "Manohar Malgaonkar", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP4", "I Have a Dream", "Martin Luther King, Jr.", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP5", "Ideas That Have Helped Mankind", "Bertrand Russell", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP6", "The Artist", "Shiga Naoya", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP7", "A Child is Born", "Germaine Greer", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP8", "How Free is the Press", "Dorothy L. Sayers", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP9", "The Earth", "H.E. Bates", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP10", "India Through a Traveller's Eyes", "Pearl S. Buck", "Prose", SubjectScript.LATIN),
        AuthorMatchPair("EP11", "A Marriage Proposal", "Anton Chekhov", "Prose", SubjectScript.LATIN)
    )

    /**
     * Ten English poetry entries, EPO1 to EPO10, with the label fixed at "Poetry" and the script
     * at LATIN. The prefix EPO starts with the same two letters as EP in the prose list, but no id
     * collides because EPO1 and EP1 are different strings. Exact matching on the id keeps the
     * lists apart, while a check on the leading "EP" alone would match entries from both.
     */
    val englishPoetryPairs = listOf(
        AuthorMatchPair("EPO1", "Sweetest Love, I Do Not Goe", "John Donne", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO2", "Song of Myself", "Walt Whitman", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO3", "Now the Leaves are Falling Fast", "W.H. Auden", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO4", "Ode to Autumn", "John Keats", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO5", "An Epitaph", "Walter de la Mare", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO6", "The Soldier", "Rupert Brooke", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO7", "Macavity: The Mystery Cat", "T.S. Eliot", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO8", "Fire-Hymn", "Keki N. Daruwalla", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO9", "Snake", "D.H. Lawrence", "Poetry", SubjectScript.LATIN),
        AuthorMatchPair("EPO10", "My Grandmother's House", "Kamala Das", "Poetry", SubjectScript.LATIN)
    )

    /**
     * Ten Urdu entries, UM1 to UM10, all marked URDU_RTL. Unlike in the English lists, the fourth
     * value here changes from entry to entry and names the literary form. For example, UM7 and UM8
     * share one form label, while UM6 has a different one. Two titles, UM9 and UM10, also repeat
     * their form in brackets inside the title string itself.
     */
    val urduMusannifPairs = listOf(
        AuthorMatchPair("UM1", "نذیر احمد کی کہانی", "مرزا فرحت اللہ بیگ", "خاکہ", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM2", "مٹی کا تیل", "خواجہ حسن نظامی", "مضمون", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM3", "بعض پرانے لفظوں کی نئی تحقیق", "سید سلیمان ندوی", "مضمون", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM4", "انشائیہ کیا ہے", "وزیر آغا", "انشائیہ", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM5", "ہجرت", "احمد جمال پاشا", "انشائیہ", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM6", "باغ و بہار", "میر امن دہلوی", "داستان", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM7", "ٹوبہ ٹیک سنگھ", "سعادت حسن منٹو", "افسانہ", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM8", "ابراہیم سقا", "سلام بن رزاق", "افسانہ", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM9", "غبارِ خاطر (خطوط)", "مولانا ابوالکلام آزاد", "مکتوب", SubjectScript.URDU_RTL),
        AuthorMatchPair("UM10", "گفتگو (نظم)", "علی سردار جعفری", "نظم", SubjectScript.URDU_RTL)
    )

    /**
     * Twenty-six Hindi entries in two blocks of thirteen, all DEVANAGARI. Ids run from HL1 to HL26
     * without restarting, but the chapter number at the start of each title does restart. For
     * example, HL14 holds title number 1, so the id number and the printed number agree only in
     * the first block, HL1 to HL13. The fourth value joins the block name and the form with a
     * bullet, so one string carries both. In the second block every entry has the same form except
     * HL25.
     */
    val hindiLekhakPairs = listOf(
        // Gadhyakhand
        AuthorMatchPair("HL1", "1. बातचीत", "बालकृष्ण भट्ट", "गद्यखंड • निबंध", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL2", "2. उसने कहा था", "चन्द्रधर शर्मा गुलेरी", "गद्यखंड • कहानी", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL3", "3. संपूर्ण क्रांति", "जयप्रकाश नारायण", "गद्यखंड • भाषण", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL4", "4. अर्धनारीश्वर", "रामधारी सिंह दिनकर", "गद्यखंड • निबंध", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL5", "5. रोज", "सच्चिदानन्द हीरानन्द वात्स्यायन 'अज्ञेय'", "गद्यखंड • कहानी", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL6", "6. एक लेख और एक पत्र", "भगत सिंह", "गद्यखंड • ऐतिहासिक पत्र", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL7", "7. ओ सदानीरा", "जगदीशचन्द्र माथुर", "गद्यखंड • निबंध", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL8", "8. सिपाही की माँ", "मोहन राकेश", "गद्यखंड • एकांकी", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL9", "9. प्रगीत और समाज", "नामवर सिंह", "गद्यखंड • आलोचनात्मक निबंध", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL10", "10. जूठन", "ओमप्रकाश वाल्मीकि", "गद्यखंड • आत्मकथा", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL11", "11. हँसते हुए मेरा अकेलापन", "मलयज", "गद्यखंड • डायरी", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL12", "12. तिरिछ", "उदय प्रकाश", "गद्यखंड • कहानी", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL13", "13. शिक्षा", "जे. कृष्णमूर्ति", "गद्यखंड • संभाषण", SubjectScript.DEVANAGARI),

        // Kavyakhand
        AuthorMatchPair("HL14", "1. कड़बक", "मलिक मुहम्मद जायसी", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL15", "2. पद (सूरदास)", "सूरदास", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL16", "3. पद (तुलसीदास)", "तुलसीदास", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL17", "4. छप्पय", "नाभादास", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL18", "5. कवित्त", "भूषण", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL19", "6. तुमुल कोलाहल कलह में", "जयशंकर प्रसाद", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL20", "7. पुत्र-वियोग", "सुभद्रा कुमारी चौहान", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL21", "8. उषा", "शमशेर बहादुर सिंह", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL22", "9. जन-जन का चेहरा एक", "गजानन माधव मुक्तिबोध", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL23", "10. अधिनायक", "रघुवीर सहाय", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL24", "11. प्यारे नन्हे बेटे को", "विनोद कुमार शुक्ल", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL25", "12. हार-जीत", "अशोक वाजपेयी", "काव्यखंड • गद्य कविता", SubjectScript.DEVANAGARI),
        AuthorMatchPair("HL26", "13. गाँव का घर", "ज्ञानेन्द्रपति", "काव्यखंड • काव्य", SubjectScript.DEVANAGARI)
    )

    /**
     * Twelve Sanskrit entries, SAN12_1 to SAN12_12, all DEVANAGARI, which together cover the
     * chapter numbers 1 to 16 written in the titles. Four entries each join two chapters with एवं,
     * so id numbers and chapter numbers drift apart: SAN12_2 holds chapters 2 and 6, SAN12_6 holds
     * 7 and 14, SAN12_9 holds 10 and 11, and SAN12_12 holds 15 and 16. SAN12_12 likewise joins two
     * form labels with a slash. Each author string also names its source work in brackets, and
     * SAN12_3 and SAN12_6 have identical author strings.
     */
    val sanskritLekhakPairs = listOf(
        AuthorMatchPair("SAN12_1", "1. तपोवने ब्रह्मचारी", "महाकवि भास (स्वप्नवासवदत्तम् — प्रथम अङ्क)", "नाटकम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_2", "2. श्रेयस्करी स्वस्थितिः एवं 6. सोमदत्तप्राप्ति-कथा", "संकलित / महाकवि दण्डी (नीतिकथा / दशकुमारचरितम्)", "कथा", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_3", "3. पर्यावरण-संरक्षणम्", "संपादक मण्डल (आधुनिक संकलित निबन्ध — SCERT)", "निबन्धः", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_4", "4. वर्षा-वर्णनम्", "आदिकवि महर्षि वाल्मीकि (वाल्मीकि रामायणम्)", "पद्यम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_5", "5. न्यायालय-दृश्यम्", "महाकवि शूद्रक (मृच्छकटिकम् — नवम अङ्क)", "नाटकम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_6", "7. बिहारस्य संस्कृत-परम्परा एवं 14. ज्ञानसागरः", "संपादक मण्डल (आधुनिक संकलित निबन्ध — SCERT)", "निबन्धः", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_7", "8. परोपकारः", "महाकवि भर्तृहरि (नीतिशतकम् एवं सुभाषित संकलन)", "पद्यम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_8", "9. नृत्यशिक्षकयोर्विवादः", "महाकवि कालिदास (मालविकाग्निमित्रम् — प्रथम अङ्क)", "नाटकम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_9", "10. सर्वधर्मसम्मेलने विवेकानन्दः एवं 11. उद्भिज्जपरिषत्", "संकलित / पं. ऋषिकेश भट्टाचार्य (प्रबन्धमञ्जरी)", "गद्यम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_10", "12. व्यायामः (व्यायामः सर्वदा पथ्यः)", "आचार्य सुश्रुत (सुश्रुतसंहिता — चिकित्सास्थान)", "पद्यम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_11", "13. चाणक्य-चन्दनदासयोः संवादः", "महाकवि विशाखदत्त (मुद्राराक्षसम् — प्रथम अङ्क)", "नाटकम्", SubjectScript.DEVANAGARI),
        AuthorMatchPair("SAN12_12", "15. राजा दिलीपः एवं 16. भार्गवी वारुणी विद्या", "महाकवि कालिदास / वैदिक ऋषि (रघुवंशम् / तैत्तिरीयोपनिषद्)", "पद्यम् / उपनिषद् गद्यम्", SubjectScript.DEVANAGARI)
    )

    /**
     * isFreePreview is true only for SHEET_PHY, and the other three sheets are false. Each sheet has one
     * distinct subjectId. Each FormulaHackItem takes three strings in the order name, formula,
     * note. The formulas use Unicode subscripts, superscripts and symbols rather than markup, so
     * they show as written only where the font has those glyphs.
     */
    val formulaSheets = listOf(
        FormulaHackSheet(
            id = "SHEET_PHY",
            subjectId = SubjectId.PHYSICS,
            title = "Physics 1-Page Formula Sheet",
            subtitle = "Electrostatics, Optics & Modern Physics",
            isFreePreview = true,
            items = listOf(
                FormulaHackItem("Gauss Theorem", "Φ = q / ε₀", "SI Unit: V·m or N·m²/C"),
                FormulaHackItem("Coulomb's Law", "F = (1 / 4πε₀) · (q₁q₂ / r²)", "1/4πε₀ = 9 × 10⁹ N·m²/C²"),
                FormulaHackItem("Lens Maker Formula", "1/f = (μ - 1)(1/R₁ - 1/R₂)", "R₁ > 0, R₂ < 0 for biconvex"),
                FormulaHackItem("Einstein Photoelectric", "K_max = hν - φ₀", "φ₀ = Work function = hν₀"),
                FormulaHackItem("de-Broglie Wavelength", "λ = h / mv = 12.27 / √V Å", "Shortcut for electrons!"),
                FormulaHackItem("Transformer Ratio", "Vs / Vp = Ns / Np = Ip / Is", "Step-up: Ns > Np")
            )
        ),
        FormulaHackSheet(
            id = "SHEET_CHM",
            subjectId = SubjectId.CHEMISTRY,
            title = "Chemistry Named Reactions & Formulas",
            subtitle = "Organic + Physical Must-Know Sheet",
            isFreePreview = false,
            items = listOf(
                FormulaHackItem("Aldol Condensation", "2 CH₃CHO —(dil. NaOH)→ CH₃CH(OH)CH₂CHO", "Requires α-Hydrogen"),
                FormulaHackItem("Cannizzaro Reaction", "2 HCHO + conc. NaOH → CH₃OH + HCOONa", "No α-Hydrogen present"),
                FormulaHackItem("Reimer-Tiemann", "Phenol + CHCl₃ + NaOH → Salicylaldehyde", "Introduces -CHO at ortho"),
                FormulaHackItem("Nernst Equation", "E = E° - (0.0591 / n) log Q", "Valid at 298 K"),
                FormulaHackItem("First Order Half-Life", "t₁/₂ = 0.693 / k", "Independent of initial conc.")
            )
        ),
        FormulaHackSheet(
            id = "SHEET_MTH",
            subjectId = SubjectId.MATHEMATICS,
            title = "Mathematics High-Yield Formula Sheet",
            subtitle = "Calculus, Vectors & 3D Shortcuts",
            isFreePreview = false,
            items = listOf(
                FormulaHackItem("Integration by Parts", "∫ u·v dx = u∫v dx - ∫(u'·∫v dx)dx", "Use ILATE priority order"),
                FormulaHackItem("King's Property", "∫₀ᵃ f(x) dx = ∫₀ᵃ f(a - x) dx", "Solves 70% definite integrals"),
                FormulaHackItem("Linear Diff. Eq.", "IF = e^(∫ P dx),  y·IF = ∫ Q·IF dx + C", "Guaranteed 5-mark method"),
                FormulaHackItem("Skew Lines Distance", "d = |(a₂-a₁)·(b₁×b₂)| / |b₁×b₂|", "Always positive scalar"),
                FormulaHackItem("Determinant Scalar", "|kA| = kⁿ |A|", "n = order of square matrix")
            )
        ),
        FormulaHackSheet(
            id = "SHEET_BIO",
            subjectId = SubjectId.BIOLOGY,
            title = "Biology Rapid Revision & Ratios",
            subtitle = "Genetics, Biotech & Ecology Facts",
            isFreePreview = false,
            items = listOf(
                FormulaHackItem("Mendel Dihybrid Ratio", "Phenotype = 9 : 3 : 3 : 1", "Monohybrid = 3 : 1"),
                FormulaHackItem("Codons Cheat Code", "Start = AUG | Stop = UAA, UAG, UGA", "AUG codes Methionine"),
                FormulaHackItem("PCR Thermal Cycle", "94°C Denat → 55°C Anneal → 72°C Extend", "Enzyme: Taq Polymerase"),
                FormulaHackItem("10% Energy Law", "Only 10% energy transfers per trophic level", "Proposed by Lindeman"),
                FormulaHackItem("Embryo Sac Rule", "7-Celled, 8-Nucleate Structure", "Double fertilization site")
            )
        )
    )
}
