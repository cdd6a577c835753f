package app.auth3

// This file holds part of the TwoFactorStrings object. It builds the localized
// text for the two-step sign-in code prompt, one entry per language code. The
// members below, first written in the .2/.3/.4 parts, are merged at its end:
//   fun malayStrings(): TotpStepStrings
//   fun malteseStrings(): TotpStepStrings
//   fun dutchStrings(): TotpStepStrings
//   fun norwegianStrings(): TotpStepStrings
//   fun polishStrings(): TotpStepStrings
//   fun portugueseStrings(): TotpStepStrings
//   fun romanianStrings(): TotpStepStrings
//   fun albanianStrings(): TotpStepStrings
//   fun forSerbian(): TotpStepStrings
//   fun forSwedish(): TotpStepStrings
//   fun forThai(): TotpStepStrings
//   fun forTurkish(): TotpStepStrings
//   fun ukrainian(): TotpStepStrings
//   fun urdu(): TotpStepStrings
//   fun uzbek(): TotpStepStrings
//   fun vietnamese(): TotpStepStrings
//   fun chinese(): TotpStepStrings
object TwoFactorStrings {

    /**
     * TOTP second-step copy. Keys are language codes.
     */
    val localizedStrings: Map<String, TotpStepStrings> = mapOf(
        "ru" to TotpStepStrings(
            title = "Код из приложения-аутентификатора",
            hint =
                "Для этого аккаунта включена двухфакторная защита. " +
                "Откройте приложение-аутентификатор на телефоне и введите текущий шестизначный код.",
            codeLabel = "Код",
            submit = "Подтвердить",
            verifying = "Проверяем…",
            back = "Назад к паролю",
            wrongCode =
                "Неверный код. Проверьте, что время на телефоне " +
                "выставляется автоматически, и введите текущий код.",
            expired = "Время на ввод кода истекло. Введите пароль ещё раз.",
            noNetwork = "Нет связи. Проверьте сеть и отправьте код ещё раз.",
            failed = "Не удалось проверить код. Подождите минуту и войдите заново.",
        ),
        "ar" to TotpStepStrings(
            title = "الرمز من تطبيق المصادقة",
            hint =
                "المصادقة الثنائية مفعّلة لهذا الحساب. " +
                "افتح تطبيق المصادقة على هاتفك وأدخل الرمز الحالي المكوّن من 6 أرقام.",
            codeLabel = "الرمز",
            submit = "تأكيد",
            verifying = "جارٍ التحقق…",
            back = "العودة إلى كلمة المرور",
            wrongCode =
                "رمز غير صحيح. تأكد من ضبط الوقت على هاتفك تلقائيًا " +
                "وأدخل الرمز الحالي.",
            expired = "انتهت مهلة محاولة تسجيل الدخول. أدخل كلمة المرور مرة أخرى.",
            noNetwork =
                "لا يوجد اتصال. تحقق من الشبكة وأرسل الرمز مرة أخرى.",
            failed =
                "تعذّر التحقق من الرمز. انتظر دقيقة وسجّل الدخول من جديد.",
        ),
        "az" to TotpStepStrings(
            title = "Autentifikator tətbiqindən kod",
            hint =
                "Bu hesab üçün iki faktorlu qoruma aktivdir. " +
                "Telefonunuzda autentifikator tətbiqini açın və cari 6 rəqəmli kodu daxil edin.",
            codeLabel = "Kod",
            submit = "Təsdiqlə",
            verifying = "Yoxlanılır…",
            back = "Parola qayıt",
            wrongCode =
                "Kod yanlışdır. Telefonunuzda vaxtın avtomatik təyin olunduğunu " +
                "yoxlayın və cari kodu daxil edin.",
            expired = "Giriş cəhdinin vaxtı bitdi. Parolu yenidən daxil edin.",
            noNetwork =
                "Bağlantı yoxdur. Şəbəkəni yoxlayın və kodu yenidən göndərin.",
            failed =
                "Kodu yoxlamaq mümkün olmadı. Bir dəqiqə gözləyin və yenidən daxil olun.",
        ),
        "bg" to TotpStepStrings(
            title = "Код от приложението за удостоверяване",
            hint =
                "За този акаунт е включена двуфакторна защита. " +
                "Отворете приложението за удостоверяване на телефона си и въведете текущия 6-цифрен код.",
            codeLabel = "Код",
            submit = "Потвърди",
            verifying = "Проверка…",
            back = "Назад към паролата",
            wrongCode =
                "Грешен код. Уверете се, че часът на телефона се задава автоматично, " +
                "и въведете текущия код.",
            expired = "Времето за въвеждане на кода изтече. Въведете паролата отново.",
            noNetwork = "Няма връзка. Проверете мрежата и изпратете кода отново.",
            failed = "Кодът не може да бъде проверен. Изчакайте минута и влезте отново.",
        ),
        "bn" to TotpStepStrings(
            title = "অথেন্টিকেটর অ্যাপের কোড",
            hint =
                "এই অ্যাকাউন্টে টু-ফ্যাক্টর সুরক্ষা চালু আছে। ফোনে " +
                "অথেন্টিকেটর অ্যাপ খুলুন এবং বর্তমান ৬-অঙ্কের কোড লিখুন।",
            codeLabel = "কোড",
            submit = "নিশ্চিত করুন",
            verifying = "যাচাই করা হচ্ছে…",
            back = "পাসওয়ার্ডে ফিরে যান",
            wrongCode =
                "ভুল কোড। ফোনের সময় স্বয়ংক্রিয়ভাবে সেট হচ্ছে কিনা দেখুন " +
                "এবং বর্তমান কোড লিখুন।",
            expired = "সাইন-ইনের সময় শেষ হয়ে গেছে। আবার পাসওয়ার্ড লিখুন।",
            noNetwork = "সংযোগ নেই। নেটওয়ার্ক পরীক্ষা করে আবার কোড পাঠান।",
            failed =
                "কোড যাচাই করা যায়নি। এক মিনিট অপেক্ষা করে আবার সাইন ইন করুন।",
        ),
        "cs" to TotpStepStrings(
            title = "Kód z ověřovací aplikace",
            hint =
                "U tohoto účtu je zapnuté dvoufázové ověření. " +
                "Otevřete v telefonu ověřovací aplikaci a zadejte aktuální šestimístný kód.",
            codeLabel = "Kód",
            submit = "Potvrdit",
            verifying = "Ověřuji…",
            back = "Zpět k heslu",
            wrongCode =
                "Nesprávný kód. Zkontrolujte, že se čas v telefonu nastavuje " +
                "automaticky, a zadejte aktuální kód.",
            expired = "Čas na zadání kódu vypršel. Zadejte heslo znovu.",
            noNetwork = "Žádné připojení. Zkontrolujte síť a odešlete kód znovu.",
            failed =
                "Kód se nepodařilo ověřit. Počkejte minutu a přihlaste se znovu.",
        ),
        "da" to TotpStepStrings(
            title = "Kode fra godkendelsesappen",
            hint =
                "Totrinsbekræftelse er slået til for denne konto. " +
                "Åbn godkendelsesappen på din telefon, og indtast den aktuelle 6-cifrede kode.",
            codeLabel = "Kode",
            submit = "Bekræft",
            verifying = "Kontrollerer…",
            back = "Tilbage til adgangskode",
            wrongCode =
                "Forkert kode. Kontrollér, at tiden på din telefon indstilles " +
                "automatisk, og indtast den aktuelle kode.",
            expired = "Tiden til at indtaste koden er udløbet. Indtast adgangskoden igen.",
            noNetwork = "Ingen forbindelse. Tjek netværket, og send koden igen.",
            failed =
                "Koden kunne ikke kontrolleres. Vent et minut, og log ind igen.",
        ),
        "de" to TotpStepStrings(
            title = "Code aus der Authenticator-App",
            hint =
                "Für dieses Konto ist die Zwei-Faktor-Authentifizierung aktiviert. " +
                "Öffnen Sie die Authenticator-App auf Ihrem Telefon und geben Sie den aktuellen 6-stelligen Code ein.",
            codeLabel = "Code",
            submit = "Bestätigen",
            verifying = "Wird geprüft…",
            back = "Zurück zum Passwort",
            wrongCode =
                "Falscher Code. Prüfen Sie, ob die Uhrzeit auf Ihrem Telefon automatisch " +
                "eingestellt wird, und geben Sie den aktuellen Code ein.",
            expired = "Die Zeit für die Code-Eingabe ist abgelaufen. Geben Sie Ihr Passwort erneut ein.",
            noNetwork = "Keine Verbindung. Prüfen Sie das Netzwerk und senden Sie den Code erneut.",
            failed =
                "Der Code konnte nicht geprüft werden. Warten Sie eine Minute und melden Sie sich erneut an.",
        ),
        "el" to TotpStepStrings(
            title = "Κωδικός από την εφαρμογή ελέγχου ταυτότητας",
            hint =
                "Για αυτόν τον λογαριασμό είναι ενεργή η προστασία δύο παραγόντων. " +
                "Ανοίξτε την εφαρμογή ελέγχου ταυτότητας στο τηλέφωνό σας και εισαγάγετε τον τρέχοντα 6ψήφιο κωδικό.",
            codeLabel = "Κωδικός",
            submit = "Επιβεβαίωση",
            verifying = "Έλεγχος…",
            back = "Πίσω στον κωδικό πρόσβασης",
            wrongCode =
                "Λάθος κωδικός. Βεβαιωθείτε ότι η ώρα στο τηλέφωνο ρυθμίζεται " +
                "αυτόματα και εισαγάγετε τον τρέχοντα κωδικό.",
            expired = "Ο χρόνος για την εισαγωγή του κωδικού έληξε. Εισαγάγετε ξανά τον κωδικό πρόσβασης.",
            noNetwork = "Δεν υπάρχει σύνδεση. Ελέγξτε το δίκτυο και στείλτε ξανά τον κωδικό.",
            failed =
                "Δεν ήταν δυνατός ο έλεγχος του κωδικού. Περιμένετε ένα λεπτό και συνδεθείτε ξανά.",
        ),
        "es" to TotpStepStrings(
            title = "Código de la app de autenticación",
            hint =
                "La autenticación en dos pasos está activada para esta cuenta. " +
                "Abra la app de autenticación en su teléfono e introduzca el código actual de 6 dígitos.",
            codeLabel = "Código",
            submit = "Confirmar",
            verifying = "Comprobando…",
            back = "Volver a la contraseña",
            wrongCode =
                "Código incorrecto. Compruebe que la hora del teléfono se ajusta " +
                "automáticamente e introduzca el código actual.",
            expired = "El tiempo para introducir el código ha caducado. Vuelva a introducir la contraseña.",
            noNetwork = "Sin conexión. Compruebe la red y vuelva a enviar el código.",
            failed =
                "No se pudo comprobar el código. Espere un minuto y vuelva a iniciar sesión.",
        ),
        "fa" to TotpStepStrings(
            title = "کد از برنامهٔ احراز هویت",
            hint =
                "احراز هویت دومرحله‌ای برای این حساب فعال است. " +
                "برنامهٔ احراز هویت را در تلفن خود باز کنید و کد ۶ رقمی فعلی را وارد کنید.",
            codeLabel = "کد",
            submit = "تأیید",
            verifying = "در حال بررسی…",
            back = "بازگشت به رمز عبور",
            wrongCode =
                "کد نادرست است. مطمئن شوید ساعت تلفن به‌صورت خودکار تنظیم می‌شود " +
                "و کد فعلی را وارد کنید.",
            expired = "مهلت ورود کد به پایان رسید. رمز عبور را دوباره وارد کنید.",
            noNetwork = "اتصال برقرار نیست. شبکه را بررسی کنید و کد را دوباره بفرستید.",
            failed = "بررسی کد ممکن نشد. یک دقیقه صبر کنید و دوباره وارد شوید.",
        ),
        "fi" to TotpStepStrings(
            title = "Koodi todennussovelluksesta",
            hint =
                "Tälle tilille on otettu käyttöön kaksivaiheinen tunnistautuminen. " +
                "Avaa puhelimesi todennussovellus ja anna nykyinen 6-numeroinen koodi.",
            codeLabel = "Koodi",
            submit = "Vahvista",
            verifying = "Tarkistetaan…",
            back = "Takaisin salasanaan",
            wrongCode =
                "Väärä koodi. Varmista, että puhelimen aika asetetaan automaattisesti, " +
                "ja anna nykyinen koodi.",
            expired = "Koodin syöttöaika on umpeutunut. Anna salasana uudelleen.",
            noNetwork = "Ei yhteyttä. Tarkista verkko ja lähetä koodi uudelleen.",
            failed = "Koodia ei voitu tarkistaa. Odota minuutti ja kirjaudu uudelleen.",
        ),
        "fr" to TotpStepStrings(
            title = "Code de l'application d'authentification",
            hint =
                "La double authentification est activée pour ce compte. " +
                "Ouvrez l'application d'authentification sur votre téléphone et saisissez le code actuel à 6 chiffres.",
            codeLabel = "Code",
            submit = "Confirmer",
            verifying = "Vérification…",
            back = "Retour au mot de passe",
            wrongCode =
                "Code incorrect. Vérifiez que l'heure de votre téléphone est réglée " +
                "automatiquement et saisissez le code actuel.",
            expired = "Le délai de saisie du code a expiré. Saisissez à nouveau votre mot de passe.",
            noNetwork = "Pas de connexion. Vérifiez le réseau et renvoyez le code.",
            failed =
                "Impossible de vérifier le code. Patientez une minute et reconnectez-vous.",
        ),
        "he" to TotpStepStrings(
            title = "קוד מאפליקציית האימות",
            hint =
                "אימות דו-שלבי מופעל בחשבון זה. " +
                "פתחו את אפליקציית האימות בטלפון והזינו את הקוד הנוכחי בן 6 הספרות.",
            codeLabel = "קוד",
            submit = "אישור",
            verifying = "בודק…",
            back = "חזרה לסיסמה",
            wrongCode =
                "קוד שגוי. ודאו שהשעה בטלפון מוגדרת אוטומטית והזינו את הקוד הנוכחי.",
            expired = "הזמן להזנת הקוד פג. הזינו את הסיסמה שוב.",
            noNetwork = "אין חיבור. בדקו את הרשת ושלחו את הקוד שוב.",
            failed = "לא ניתן לבדוק את הקוד. המתינו דקה והתחברו מחדש.",
        ),
        "hi" to TotpStepStrings(
            title = "ऑथेंटिकेटर ऐप से कोड",
            hint =
                "इस खाते के लिए दो-चरणीय सुरक्षा चालू है। अपने फ़ोन पर ऑथेंटिकेटर ऐप खोलें " +
                "और मौजूदा 6-अंकों का कोड दर्ज करें।",
            codeLabel = "कोड",
            submit = "पुष्टि करें",
            verifying = "जाँच हो रही है…",
            back = "पासवर्ड पर वापस जाएँ",
            wrongCode =
                "गलत कोड। जाँचें कि फ़ोन का समय अपने-आप सेट होता है, और मौजूदा कोड दर्ज करें।",
            expired = "कोड दर्ज करने का समय समाप्त हो गया। पासवर्ड फिर से दर्ज करें।",
            noNetwork = "कनेक्शन नहीं है। नेटवर्क जाँचें और कोड फिर से भेजें।",
            failed = "कोड की जाँच नहीं हो सकी। एक मिनट रुकें और फिर से साइन इन करें।",
        ),
        "hr" to TotpStepStrings(
            title = "Kôd iz aplikacije za autentifikaciju",
            hint =
                "Za ovaj račun uključena je dvofaktorska zaštita. " +
                "Otvorite aplikaciju za autentifikaciju na telefonu i unesite trenutačni šesteroznamenkasti kôd.",
            codeLabel = "Kôd",
            submit = "Potvrdi",
            verifying = "Provjera…",
            back = "Natrag na lozinku",
            wrongCode =
                "Pogrešan kôd. Provjerite postavlja li se vrijeme na telefonu automatski " +
                "i unesite trenutačni kôd.",
            expired = "Vrijeme za unos kôda je isteklo. Ponovno unesite lozinku.",
            noNetwork = "Nema veze. Provjerite mrežu i ponovno pošaljite kôd.",
            failed = "Kôd nije moguće provjeriti. Pričekajte minutu i ponovno se prijavite.",
        ),
        "hu" to TotpStepStrings(
            title = "Kód a hitelesítő alkalmazásból",
            hint =
                "Ennél a fióknál be van kapcsolva a kétlépcsős védelem. " +
                "Nyissa meg a hitelesítő alkalmazást a telefonján, és írja be az aktuális 6 jegyű kódot.",
            codeLabel = "Kód",
            submit = "Megerősítés",
            verifying = "Ellenőrzés…",
            back = "Vissza a jelszóhoz",
            wrongCode =
                "Hibás kód. Ellenőrizze, hogy a telefon ideje automatikusan " +
                "állítódik-e, és írja be az aktuális kódot.",
            expired = "A kód megadására szánt idő lejárt. Adja meg újra a jelszavát.",
            noNetwork = "Nincs kapcsolat. Ellenőrizze a hálózatot, és küldje el újra a kódot.",
            failed =
                "A kódot nem sikerült ellenőrizni. Várjon egy percet, és jelentkezzen be újra.",
        ),
        "hy" to TotpStepStrings(
            title = "Կոդը նույնականացման հավելվածից",
            hint =
                "Այս հաշվի համար միացված է երկգործոն պաշտպանություն։ " +
                "Բացեք նույնականացման հավելվածը հեռախոսում և մուտքագրեք ընթացիկ 6-նիշանոց կոդը։",
            codeLabel = "Կոդ",
            submit = "Հաստատել",
            verifying = "Ստուգվում է…",
            back = "Վերադառնալ գաղտնաբառին",
            wrongCode =
                "Կոդը սխալ է։ Համոզվեք, որ հեռախոսի ժամը կարգավորվում է ավտոմատ, " +
                "և մուտքագրեք ընթացիկ կոդը։",
            expired = "Կոդը մուտքագրելու ժամանակը սպառվել է։ Կրկին մուտքագրեք գաղտնաբառը։",
            noNetwork = "Կապ չկա։ Ստուգեք ցանցը և կրկին ուղարկեք կոդը։",
            failed = "Չհաջողվեց ստուգել կոդը։ Սպասեք մեկ րոպե և կրկին մուտք գործեք։",
        ),
        "id" to TotpStepStrings(
            title = "Kode dari aplikasi autentikator",
            hint =
                "Autentikasi dua faktor aktif untuk akun ini. Buka aplikasi autentikator di ponsel Anda " +
                "dan masukkan kode 6 digit yang berlaku saat ini.",
            codeLabel = "Kode",
            submit = "Konfirmasi",
            verifying = "Memeriksa…",
            back = "Kembali ke kata sandi",
            wrongCode =
                "Kode salah. Pastikan waktu di ponsel Anda diatur otomatis, " +
                "lalu masukkan kode yang berlaku saat ini.",
            expired = "Waktu untuk memasukkan kode telah habis. Masukkan kata sandi lagi.",
            noNetwork = "Tidak ada koneksi. Periksa jaringan dan kirim kode lagi.",
            failed = "Kode tidak dapat diperiksa. Tunggu sebentar dan masuk lagi.",
        ),
        "it" to TotpStepStrings(
            title = "Codice dall'app di autenticazione",
            hint =
                "Per questo account è attiva l'autenticazione a due fattori. " +
                "Apri l'app di autenticazione sul telefono e inserisci il codice attuale di 6 cifre.",
            codeLabel = "Codice",
            submit = "Conferma",
            verifying = "Verifica in corso…",
            back = "Torna alla password",
            wrongCode =
                "Codice errato. Verifica che l'ora del telefono sia impostata " +
                "automaticamente e inserisci il codice attuale.",
            expired = "Il tempo per inserire il codice è scaduto. Inserisci di nuovo la password.",
            noNetwork = "Nessuna connessione. Controlla la rete e invia di nuovo il codice.",
            failed =
                "Impossibile verificare il codice. Attendi un minuto e accedi di nuovo.",
        ),
        "ja" to TotpStepStrings(
            title = "認証アプリのコード",
            hint =
                "このアカウントでは2段階認証が有効です。" +
                "スマートフォンで認証アプリを開き、現在の6桁のコードを入力してください。",
            codeLabel = "コード",
            submit = "確認",
            verifying = "確認中…",
            back = "パスワードに戻る",
            wrongCode =
                "コードが正しくありません。スマートフォンの時刻が自動設定になっているか確認し、" +
                "現在のコードを入力してください。",
            expired = "コード入力の有効期限が切れました。もう一度パスワードを入力してください。",
            noNetwork = "接続がありません。ネットワークを確認して、もう一度コードを送信してください。",
            failed = "コードを確認できませんでした。1分待ってから、もう一度サインインしてください。",
        ),
        "kk" to TotpStepStrings(
            title = "Аутентификатор қолданбасындағы код",
            hint =
                "Бұл аккаунт үшін екі факторлы қорғау қосулы. " +
                "Телефондағы аутентификатор қолданбасын ашып, ағымдағы 6 таңбалы кодты енгізіңіз.",
            codeLabel = "Код",
            submit = "Растау",
            verifying = "Тексерілуде…",
            back = "Құпиясөзге оралу",
            wrongCode =
                "Код қате. Телефондағы уақыт автоматты түрде орнатылатынын тексеріп, " +
                "ағымдағы кодты енгізіңіз.",
            expired = "Кодты енгізу уақыты өтіп кетті. Құпиясөзді қайта енгізіңіз.",
            noNetwork = "Байланыс жоқ. Желіні тексеріп, кодты қайта жіберіңіз.",
            failed = "Кодты тексеру мүмкін болмады. Бір минут күтіп, қайта кіріңіз.",
        ),
        "ko" to TotpStepStrings(
            title = "인증 앱의 코드",
            hint =
                "이 계정에는 2단계 인증이 켜져 있습니다. " +
                "휴대전화에서 인증 앱을 열고 현재 6자리 코드를 입력하세요.",
            codeLabel = "코드",
            submit = "확인",
            verifying = "확인 중…",
            back = "비밀번호로 돌아가기",
            wrongCode =
                "코드가 올바르지 않습니다. 휴대전화 시간이 자동으로 설정되어 있는지 " +
                "확인하고 현재 코드를 입력하세요.",
            expired = "코드 입력 시간이 만료되었습니다. 비밀번호를 다시 입력하세요.",
            noNetwork = "연결되지 않았습니다. 네트워크를 확인하고 코드를 다시 보내세요.",
            failed = "코드를 확인할 수 없습니다. 1분 후 다시 로그인하세요.",
        ),
        "lt" to TotpStepStrings(
            title = "Kodas iš autentifikavimo programėlės",
            hint =
                "Šioje paskyroje įjungta dviejų veiksnių apsauga. " +
                "Atidarykite telefone autentifikavimo programėlę ir įveskite dabartinį 6 skaitmenų kodą.",
            codeLabel = "Kodas",
            submit = "Patvirtinti",
            verifying = "Tikrinama…",
            back = "Grįžti prie slaptažodžio",
            wrongCode =
                "Neteisingas kodas. Patikrinkite, ar telefono laikas nustatomas " +
                "automatiškai, ir įveskite dabartinį kodą.",
            expired = "Kodo įvedimo laikas baigėsi. Įveskite slaptažodį dar kartą.",
            noNetwork = "Nėra ryšio. Patikrinkite tinklą ir siųskite kodą dar kartą.",
            failed =
                "Nepavyko patikrinti kodo. Palaukite minutę ir prisijunkite iš naujo.",
        ),
        "mk" to TotpStepStrings(
            title = "Код од апликацијата за автентикација",
            hint =
                "За оваа сметка е вклучена двофакторска заштита. " +
                "Отворете ја апликацијата за автентикација на телефонот и внесете го тековниот 6-цифрен код.",
            codeLabel = "Код",
            submit = "Потврди",
            verifying = "Се проверува…",
            back = "Назад на лозинката",
            wrongCode =
                "Погрешен код. Проверете дали времето на телефонот се поставува " +
                "автоматски и внесете го тековниот код.",
            expired = "Времето за внесување на кодот истече. Внесете ја лозинката повторно.",
            noNetwork = "Нема врска. Проверете ја мрежата и испратете го кодот повторно.",
            failed = "Кодот не може да се провери. Почекајте една минута и најавете се повторно.",
        ),
        "ms" to malayStrings(),
        "mt" to malteseStrings(),
        "nl" to dutchStrings(),
        "no" to norwegianStrings(),
        "pl" to polishStrings(),
        "pt" to portugueseStrings(),
        "ro" to romanianStrings(),
        "sq" to albanianStrings(),
        "sr" to forSerbian(),
        "sv" to forSwedish(),
        "th" to forThai(),
        "tr" to forTurkish(),
        "uk" to ukrainian(),
        "ur" to urdu(),
        "uz" to uzbek(),
        "vi" to vietnamese(),
        "zh" to chinese(),
    )

    // --- Malay ---
    fun malayStrings(): TotpStepStrings = TotpStepStrings(
        title = "Kod daripada aplikasi pengesah",
        hint = "Pengesahan dua faktor dihidupkan untuk akaun ini. Buka aplikasi pengesah pada telefon anda dan masukkan kod 6 digit semasa.",
        codeLabel = "Kod",
        submit = "Sahkan",
        verifying = "Menyemak…",
        back = "Kembali ke kata laluan",
        wrongCode = "Kod salah. Pastikan masa pada telefon anda ditetapkan secara automatik dan masukkan kod semasa.",
        expired = "Masa untuk memasukkan kod telah tamat. Masukkan kata laluan sekali lagi.",
        noNetwork = "Tiada sambungan. Semak rangkaian dan hantar kod sekali lagi.",
        failed = "Kod tidak dapat disemak. Tunggu seminit dan log masuk semula.",
    )

    // --- Maltese ---
    fun malteseStrings(): TotpStepStrings = TotpStepStrings(
        title = "Kodiċi mill-app tal-awtentikazzjoni",
        hint = "L-awtentikazzjoni b'żewġ fatturi hija attivata għal dan il-kont. Iftaħ l-app tal-awtentikazzjoni fit-telefon tiegħek u daħħal il-kodiċi attwali ta' 6 ċifri.",
        codeLabel = "Kodiċi",
        submit = "Ikkonferma",
        verifying = "Qed jiċċekkja…",
        back = "Lura għall-password",
        wrongCode = "Kodiċi ħażin. Iċċekkja li l-ħin fit-telefon jiġi ssettjat awtomatikament u daħħal il-kodiċi attwali.",
        expired = "Il-ħin biex iddaħħal il-kodiċi skada. Daħħal il-password mill-ġdid.",
        noNetwork = "M'hemmx konnessjoni. Iċċekkja n-netwerk u erġa' ibgħat il-kodiċi.",
        failed = "Il-kodiċi ma setax jiġi ċċekkjat. Stenna minuta u erġa' idħol.",
    )

    // --- Dutch ---
    fun dutchStrings(): TotpStepStrings = TotpStepStrings(
        title = "Code uit de authenticator-app",
        hint = "Tweestapsverificatie is ingeschakeld voor dit account. Open de authenticator-app op je telefoon en voer de huidige code van 6 cijfers in.",
        codeLabel = "Code",
        submit = "Bevestigen",
        verifying = "Controleren…",
        back = "Terug naar wachtwoord",
        wrongCode = "Onjuiste code. Controleer of de tijd op je telefoon automatisch wordt ingesteld en voer de huidige code in.",
        expired = "De tijd om de code in te voeren is verlopen. Voer je wachtwoord opnieuw in.",
        noNetwork = "Geen verbinding. Controleer het netwerk en verstuur de code opnieuw.",
        failed = "De code kon niet worden gecontroleerd. Wacht een minuut en log opnieuw in.",
    )

    // --- Norwegian (Bokmål) ---
    fun norwegianStrings(): TotpStepStrings = TotpStepStrings(
        title = "Kode fra autentiseringsappen",
        hint = "Tofaktorautentisering er slått på for denne kontoen. Åpne autentiseringsappen på telefonen og skriv inn den gjeldende 6-sifrede koden.",
        codeLabel = "Kode",
        submit = "Bekreft",
        verifying = "Kontrollerer…",
        back = "Tilbake til passord",
        wrongCode = "Feil kode. Kontroller at klokken på telefonen stilles automatisk, og skriv inn den gjeldende koden.",
        expired = "Tiden for å skrive inn koden har gått ut. Skriv inn passordet på nytt.",
        noNetwork = "Ingen tilkobling. Sjekk nettverket og send koden på nytt.",
        failed = "Koden kunne ikke kontrolleres. Vent et minutt og logg inn på nytt.",
    )

    // --- Polish ---
    fun polishStrings(): TotpStepStrings = TotpStepStrings(
        title = "Kod z aplikacji uwierzytelniającej",
        hint = "Na tym koncie włączone jest uwierzytelnianie dwuskładnikowe. Otwórz aplikację uwierzytelniającą w telefonie i wpisz aktualny 6-cyfrowy kod.",
        codeLabel = "Kod",
        submit = "Potwierdź",
        verifying = "Sprawdzanie…",
        back = "Wróć do hasła",
        wrongCode = "Nieprawidłowy kod. Sprawdź, czy czas w telefonie ustawia się automatycznie, i wpisz aktualny kod.",
        expired = "Czas na wpisanie kodu minął. Wpisz hasło ponownie.",
        noNetwork = "Brak połączenia. Sprawdź sieć i wyślij kod ponownie.",
        failed = "Nie udało się sprawdzić kodu. Odczekaj minutę i zaloguj się ponownie.",
    )

    // --- Portuguese ---
    fun portugueseStrings(): TotpStepStrings = TotpStepStrings(
        title = "Código do app autenticador",
        hint = "A autenticação de dois fatores está ativada nesta conta. Abra o app autenticador no celular e digite o código atual de 6 dígitos.",
        codeLabel = "Código",
        submit = "Confirmar",
        verifying = "A verificar…",
        back = "Voltar para a senha",
        wrongCode = "Código incorreto. Verifique se a hora do celular está definida automaticamente e digite o código atual.",
        expired = "O tempo para digitar o código expirou. Digite a senha novamente.",
        noNetwork = "Sem conexão. Verifique a rede e envie o código novamente.",
        failed = "Não foi possível verificar o código. Aguarde um minuto e inicie sessão novamente.",
    )

    // --- Romanian ---
    fun romanianStrings(): TotpStepStrings = TotpStepStrings(
        title = "Cod din aplicația de autentificare",
        hint = "Autentificarea în doi pași este activată pentru acest cont. Deschide aplicația de autentificare pe telefon și introdu codul actual de 6 cifre.",
        codeLabel = "Cod",
        submit = "Confirmă",
        verifying = "Se verifică…",
        back = "Înapoi la parolă",
        wrongCode = "Cod greșit. Verifică dacă ora telefonului se setează automat și introdu codul actual.",
        expired = "Timpul pentru introducerea codului a expirat. Introdu din nou parola.",
        noNetwork = "Nicio conexiune. Verifică rețeaua și trimite din nou codul.",
        failed = "Codul nu a putut fi verificat. Așteaptă un minut și autentifică-te din nou.",
    )

    // --- Albanian ---
    fun albanianStrings(): TotpStepStrings = TotpStepStrings(
        title = "Kodi nga aplikacioni i vërtetimit",
        hint = "Për këtë llogari është aktivizuar mbrojtja me dy faktorë. Hapni aplikacionin e vërtetimit në telefon dhe futni kodin aktual me 6 shifra.",
        codeLabel = "Kodi",
        submit = "Konfirmo",
        verifying = "Po kontrollohet…",
        back = "Kthehu te fjalëkalimi",
        wrongCode = "Kod i gabuar. Kontrolloni që ora e telefonit të caktohet automatikisht dhe futni kodin aktual.",
        expired = "Koha për futjen e kodit ka skaduar. Futni përsëri fjalëkalimin.",
        noNetwork = "Nuk ka lidhje. Kontrolloni rrjetin dhe dërgoni përsëri kodin.",
        failed = "Kodi nuk u kontrollua dot. Prisni një minutë dhe hyni përsëri.",
    )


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
