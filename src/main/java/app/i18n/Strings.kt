package app.i18n

/** One language's full UI text table; UiStrings holds the three tables. */
data class Strings(
    val appName: String,
    val email: String,
    val password: String,
    val signIn: String,
    val signInQr: String,
    val signInGoogle: String,
    val passkeyUnavailable: String,
    val footnote: String,
    val nav: NavText,
    val common: CommonStrings,
    val clients: ClientsStrings,
    val newClient: CreateClientStrings,
    val clientEdit: LabelSet,
    val pipeline: PipelineText,
    val deals: DealsText,
    val reports: ReportsScreenTexts,
    val map: MapText,
    val profile: ProfileText,
    val flyers: FlyersText,
    val settings: SettingsScreenTexts,
    val codes: CodesStrings,
    val cards: CardsStrings,
    val flyerDesign: FlyerDesignStrings,
    val fieldAgent: FieldAgentStrings,
    val qr: QrScreenTexts,
    val leadStatusLabels: Map<String, String>,
    val materialLabels: Map<String, String>,
    val activityLabels: Map<String, String>,
    val stageLabels: Map<String, String>,
    val client: ClientLinkTexts,
) {
    /** A stage code's label; an unknown code shows as itself. */
    fun stageName(stage: String): String = stageLabels[stage] ?: stage

    /** A lead status code's label; an unknown code shows as itself. */
    fun statusLabel(status: String): String = leadStatusLabels[status] ?: status

    /** A client category (service) code's label; an unknown code shows as itself. */
    fun categoryLabel(category: String): String = materialLabels[category] ?: category

    companion object {
        /** A table whose app name and email label are the same as in English. */
        @JvmStatic
        fun of(
            password: String, signIn: String, signInQr: String, signInGoogle: String,
            passkeyUnavailable: String, footnote: String, nav: NavText, common: CommonStrings,
            clients: ClientsStrings, newClient: CreateClientStrings, clientEdit: LabelSet,
            pipeline: PipelineText, deals: DealsText, reports: ReportsScreenTexts, map: MapText,
            profile: ProfileText, flyers: FlyersText, settings: SettingsScreenTexts,
            codes: CodesStrings, cards: CardsStrings, flyerDesign: FlyerDesignStrings,
            fieldAgent: FieldAgentStrings, qr: QrScreenTexts, leadStatusLabels: Map<String, String>,
            materialLabels: Map<String, String>, activityLabels: Map<String, String>,
            stageLabels: Map<String, String>, client: ClientLinkTexts,
        ) = Strings(
            UiStrings.englishStrings.appName, UiStrings.englishStrings.email, password, signIn,
            signInQr, signInGoogle, passkeyUnavailable, footnote, nav, common, clients, newClient,
            clientEdit, pipeline, deals, reports, map, profile, flyers, settings, codes, cards,
            flyerDesign, fieldAgent, qr, leadStatusLabels, materialLabels, activityLabels, stageLabels, client,
        )
    }
}
