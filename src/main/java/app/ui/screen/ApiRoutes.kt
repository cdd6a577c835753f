package app.ui.screen

/** The app's navigation destinations; "client/{id}" is the only route with an argument. */
sealed class ApiRoutes(val route: String) {
    object Clients : ApiRoutes("clients")
    object Pipeline : ApiRoutes("pipeline")
    object Deals : ApiRoutes("deals")
    object Reports : ApiRoutes("reports")
    object Map : ApiRoutes("map")
    object Flyers : ApiRoutes("flyers")
    object Flyer : ApiRoutes("flyer")
    object BusinessCards : ApiRoutes("business_cards")
    object Codes : ApiRoutes("codes")
    object Profile : ApiRoutes("profile")
    object Settings : ApiRoutes("settings")
}
