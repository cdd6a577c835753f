package app.auth3

// Factory functions that build the localized two-factor sign-in strings for Serbian, Swedish,
// Thai and Turkish.
object TwoFactorStrings {

    // ─────────── TOTP code step ───────────

    fun forSerbian() = TotpStepStrings(
        title = "Код из апликације за потврду идентитета",
        hint = (
            "За овај налог је укључена двофакторска заштита. " +
            "Отворите апликацију за потврду идентитета на телефону и унесите тренутни шестоцифрени код."
        ),
        codeLabel = "Код",
        submit = "Потврди",
        verifying = "Провера…",
        back = "Назад на лозинку",
        wrongCode = (
            "Погрешан код. Проверите да ли се време на телефону подешава аутоматски и унесите тренутни код."
        ),
        expired = "Време за унос кода је истекло. Поново унесите лозинку.",
        noNetwork = "Нема везе. Проверите мрежу и поново пошаљите код.",
        failed = "Код није могуће проверити. Сачекајте минут и поново се пријавите.",
    )

    /**
     * Each call returns a new TotpStepStrings with the same fields as forSerbian. Fields are
     * passed by name, so a field added later has to be set in all four factories to keep the
     * languages in step. The hints in every language promise a six-digit code and must change
     * together if that count does.
     */
    fun forSwedish() = TotpStepStrings(
        title = "Kod från autentiseringsappen",
        hint = (
            "Tvåfaktorsautentisering är aktiverad för det här kontot. " +
            "Öppna autentiseringsappen i telefonen och ange den aktuella 6-siffriga koden."
        ),
        codeLabel = "Kod",
        submit = "Bekräfta",
        verifying = "Kontrollerar…",
        back = "Tillbaka till lösenord",
        wrongCode = (
            "Fel kod. Kontrollera att tiden i telefonen ställs in automatiskt " +
            "och ange den aktuella koden."
        ),
        expired = "Tiden för att ange koden har gått ut. Ange lösenordet igen.",
        noNetwork = "Ingen anslutning. Kontrollera nätverket och skicka koden igen.",
        failed = "Koden kunde inte kontrolleras. Vänta en minut och logga in igen.",
    )

    /**
     * Thai separates sentences with a space rather than a full stop, so the hint is kept as one
     * literal. If it is split with +, that space has to stay at the join.
     */
    fun forThai() = TotpStepStrings(
        title = "รหัสจากแอปยืนยันตัวตน",
        hint = (
            "บัญชีนี้เปิดการยืนยันตัวตนสองขั้นตอนไว้ เปิดแอปยืนยันตัวตนในโทรศัพท์แล้วป้อนรหัส 6 หลักปัจจุบัน"
        ),
        codeLabel = "รหัส",
        submit = "ยืนยัน",
        verifying = "กำลังตรวจสอบ…",
        back = "กลับไปที่รหัสผ่าน",
        wrongCode = (
            "รหัสไม่ถูกต้อง ตรวจสอบว่าเวลาในโทรศัพท์ตั้งค่าอัตโนมัติ แล้วป้อนรหัสปัจจุบัน"
        ),
        expired = "หมดเวลาป้อนรหัสแล้ว โปรดป้อนรหัสผ่านอีกครั้ง",
        noNetwork = "ไม่มีการเชื่อมต่อ ตรวจสอบเครือข่ายแล้วส่งรหัสอีกครั้ง",
        failed = "ตรวจสอบรหัสไม่ได้ รอสักครู่แล้วเข้าสู่ระบบใหม่",
    )

    /**
     * wrongCode points users to automatic phone time because TOTP codes are derived from the
     * current time, so a drifting clock gives codes that fail. Each piece joined by + ends in a
     * space so the words don't run together.
     */
    fun forTurkish() = TotpStepStrings(
        title = "Doğrulama uygulamasındaki kod",
        hint = (
            "Bu hesap için iki faktörlü koruma açık. " +
            "Telefonunuzdaki doğrulama uygulamasını açın ve güncel 6 haneli kodu girin."
        ),
        codeLabel = "Kod",
        submit = "Onayla",
        verifying = "Kontrol ediliyor…",
        back = "Şifreye dön",
        wrongCode = (
            "Kod yanlış. Telefonunuzdaki saatin otomatik ayarlandığından emin olun " +
            "ve güncel kodu girin."
        ),
        expired = "Kod girme süresi doldu. Şifrenizi yeniden girin.",
        noNetwork = "Bağlantı yok. Ağı kontrol edin ve kodu yeniden gönderin.",
        failed = "Kod kontrol edilemedi. Bir dakika bekleyip yeniden giriş yapın.",
    )
}
