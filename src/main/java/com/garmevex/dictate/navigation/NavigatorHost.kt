package com.garmevex.dictate.navigation

/**
 * The activity that holds the app's navigators and push token (HomeActivity). Fragments and dialogs
 * reach them through it.
 */
interface NavigatorHost {
    // The activity's navigator (AppNavigator)
    val taskNavigator: TaskNavigator

    // FCM token held by the activity's FirebaseTokenFetcher; "" until the first fetch succeeds
    fun fetchToken(): String
}
