package app.auth3

// This file shows part of the TwoFactorStrings object: the functions that return the
// two-factor sign-in texts for the Ukrainian, Urdu, Uzbek, Vietnamese and Chinese locales.
// It uses this member of TotpStepStrings, declared elsewhere:
// TotpStepStrings(title: String, hint: String, codeLabel: String, submit: String, verifying: String, back: String, wrongCode: String, expired: String, noNetwork: String, failed: String)
object TwoFactorStrings {

    /**
     * Each call builds a new TotpStepStrings. All five hints promise a six-digit code, so a change
     * in code length means editing every hint. Here the number is spelled out in words, so a
     * search for "6" will not find it.
     */
    fun ukrainian(): TotpStepStrings = TotpStepStrings(
        title = "Код із застосунку-автентифікатора",
        hint = "Для цього акаунта ввімкнено двофакторний захист. Відкрийте застосунок-автентифікатор на телефоні та введіть поточний шестизначний код.",
        codeLabel = "Код",
        submit = "Підтвердити",
        verifying = "Перевіряємо…",
        back = "Назад до пароля",
        wrongCode = "Невірний код. Перевірте, що час на телефоні встановлюється автоматично, і введіть поточний код.",
        expired = "Час на введення коду минув. Введіть пароль ще раз.",
        noNetwork = "Немає зв'язку. Перевірте мережу й надішліть код ще раз.",
        failed = "Не вдалося перевірити код. Зачекайте хвилину й увійдіть знову.",
    )

    /**
     * The digit 6 sits inside right-to-left text.
     */
    fun urdu(): TotpStepStrings = TotpStepStrings(
        title = "تصدیقی ایپ سے کوڈ",
        hint = "اس اکاؤنٹ کے لیے دو مرحلہ تحفظ آن ہے۔ اپنے فون پر تصدیقی ایپ کھولیں اور موجودہ 6 ہندسوں کا کوڈ درج کریں۔",
        codeLabel = "کوڈ",
        submit = "تصدیق کریں",
        verifying = "جانچ ہو رہی ہے…",
        back = "پاس ورڈ پر واپس جائیں",
        wrongCode = "غلط کوڈ۔ یقینی بنائیں کہ فون کا وقت خودکار طور پر سیٹ ہوتا ہے اور موجودہ کوڈ درج کریں۔",
        expired = "کوڈ درج کرنے کا وقت ختم ہو گیا۔ پاس ورڈ دوبارہ درج کریں۔",
        noNetwork = "کنکشن نہیں ہے۔ نیٹ ورک چیک کریں اور کوڈ دوبارہ بھیجیں۔",
        failed = "کوڈ کی جانچ نہیں ہو سکی۔ ایک منٹ انتظار کریں اور دوبارہ سائن ان کریں۔",
    )

    /**
     * The Uzbek Latin letters o‘ and g‘ use the ‘ character, not an ASCII apostrophe. Keep it when
     * editing.
     */
    fun uzbek(): TotpStepStrings = TotpStepStrings(
        title = "Autentifikator ilovasidagi kod",
        hint = "Bu hisob uchun ikki bosqichli himoya yoqilgan. Telefoningizda autentifikator ilovasini oching va joriy 6 xonali kodni kiriting.",
        codeLabel = "Kod",
        submit = "Tasdiqlash",
        verifying = "Tekshirilmoqda…",
        back = "Parolga qaytish",
        wrongCode = "Kod noto‘g‘ri. Telefondagi vaqt avtomatik o‘rnatilishini tekshiring va joriy kodni kiriting.",
        expired = "Kodni kiritish vaqti tugadi. Parolni qayta kiriting.",
        noNetwork = "Aloqa yo‘q. Tarmoqni tekshiring va kodni qayta yuboring.",
        failed = "Kodni tekshirib bo‘lmadi. Bir daqiqa kuting va qayta kiring.",
    )

    /**
     * Time-based codes depend on the phone's clock, so wrongCode in every locale asks the user to
     * check that the time is set automatically.
     */
    fun vietnamese(): TotpStepStrings = TotpStepStrings(
        title = "Mã từ ứng dụng xác thực",
        hint = "Tài khoản này đã bật bảo vệ hai lớp. Mở ứng dụng xác thực trên điện thoại và nhập mã 6 chữ số hiện tại.",
        codeLabel = "Mã",
        submit = "Xác nhận",
        verifying = "Đang kiểm tra…",
        back = "Quay lại mật khẩu",
        wrongCode = "Mã không đúng. Hãy kiểm tra giờ trên điện thoại được đặt tự động và nhập mã hiện tại.",
        expired = "Đã hết thời gian nhập mã. Hãy nhập lại mật khẩu.",
        noNetwork = "Không có kết nối. Kiểm tra mạng và gửi lại mã.",
        failed = "Không thể kiểm tra mã. Hãy đợi một phút rồi đăng nhập lại.",
    )

    /**
     * The texts keep full-width Chinese punctuation and a space around the 6.
     */
    fun chinese(): TotpStepStrings = TotpStepStrings(
        title = "身份验证器应用中的验证码",
        hint = "此账户已开启双重验证。请打开手机上的身份验证器应用，输入当前的 6 位验证码。",
        codeLabel = "验证码",
        submit = "确认",
        verifying = "正在验证…",
        back = "返回密码",
        wrongCode = "验证码错误。请确认手机时间为自动设置，然后输入当前验证码。",
        expired = "输入验证码的时间已过。请重新输入密码。",
        noNetwork = "无网络连接。请检查网络后重新发送验证码。",
        failed = "无法验证验证码。请等待一分钟后重新登录。",
    )
}
