package app.auth3

// This file holds part of the TwoFactorStrings object. It builds the localized
// text for the two-step sign-in code prompt, one entry per language code. The
// members below are declared in the other parts and are used here:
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
        "ab" to TotpStepStrings(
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

}
