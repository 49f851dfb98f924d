/*
 * Builds the app's whole navigation shell as one composable that reads a single UI state from
 * ShikharViewModel, hands parts of it to each screen and sends user actions back as view model
 * calls. A NavHost holds full-screen routes for onboarding, payment, the subject hub, OMR exams
 * and the subjective reader. The main route is a Scaffold whose bottom bar switches tabs through
 * local saveable state rather than through navigation. Deeper screens return to a chosen tab by
 * setting that state first and then popping back to the main route. While the device is locked and
 * lockout time remains, a cooldown screen replaces the tab content.
 */
package com.example.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerifiedUser as OutlinedVerifiedUser
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.data.PyqFilter
import com.example.data.SubjectId
import com.example.ui.screens.GaltiBankScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.InAppCooldownScreen
import com.example.ui.screens.OmrExamScreen
import com.example.ui.screens.OnboardingScreen
import com.example.ui.screens.PayUnlockScreen
import com.example.ui.screens.PracticeDirectoryScreen
import com.example.ui.screens.SmartHacksScreen
import com.example.ui.screens.SubjectHubScreen
import com.example.ui.screens.SubjectiveReaderScreen
import com.example.ui.screens.UnlockScreen
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.brandNavy
import com.example.ui.theme.brandNavySoft
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.successEmerald
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.viewmodel.ShikharViewModel
import kotlinx.coroutines.async

private const val ROUTE_ONBOARDING = "onboarding"

private const val ROUTE_MAIN = "main"

/**
 * Braced parts are filled by the navigate calls below with an enum name, e.g. subject_hub/PHYSICS,
 * and the route body turns that name back into a SubjectId with valueOf.
 */
private const val ROUTE_SUBJECT_HUB = "subject_hub/{subject}"

private const val ROUTE_PAY_UNLOCK = "pay_unlock"

/**
 * Filled as subject, set and filter segments, e.g. omr_exam/PHYSICS/1/ALL from the Galti Bank
 * practice button.
 */
private const val ROUTE_OMR_EXAM = "omr_exam/{subject}/{setNumber}/{filter}"

/**
 * questionId is an optional query argument, so both subjective_reader/PHYSICS and
 * subjective_reader/PHYSICS?questionId=<id> resolve to this route.
 */
private const val ROUTE_SUBJECTIVE_READER = "subjective_reader/{subject}?questionId={questionId}"

/**
 * The view model defaults to the one scoped to the current ViewModelStoreOwner, so every route in
 * this graph reads and writes the same instance and state.
 */
@Composable
fun ShikharApp(viewModel: ShikharViewModel = viewModel()) {
    // Collected only while the lifecycle is at least STARTED; every screen below recomposes from
    // this one snapshot instead of collecting its own flows.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val navController = rememberNavController()
    // The selected tab lives here and not in the back stack, and rememberSaveable keeps it across
    // configuration changes; routes outside main set it before popping back so main opens on the
    // wanted tab.
    var activeTab by rememberSaveable { mutableStateOf(BottomNavTab.HOME) }
    val context = LocalContext.current

    // Notification permission launcher (Android 13+)
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { _ ->
            // Resync reminders whether or not the permission was granted
            viewModel.syncReminderSchedule()
        }
    )

    // Onboarding vs Main route decision
    val startRoute = if (uiState.onboardingCompleted) ROUTE_MAIN else ROUTE_ONBOARDING

    // Requests the runtime notification permission on Android 13+ when it is not yet granted
    fun requestNotificationPermissionIfNeeded() {
        // Below API 33 notifications need no runtime permission, so the helper does nothing on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                // runCatching keeps an exception thrown by launch from escaping into the effect or
                // toggle handler that called this helper.
                runCatching {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    // Ask for the notification permission once after onboarding is completed
    LaunchedEffect(uiState.onboardingCompleted, uiState.hasRequestedNotifPermission) {
        // The flag is marked before and regardless of the reminder setting, so the automatic
        // prompt counts as used even when reminders are off; switching reminders on later asks
        // through onToggleReminders instead.
        if (uiState.onboardingCompleted && !uiState.hasRequestedNotifPermission) {
            // Flipping this flag changes a key of the effect, so it restarts once, finds the
            // condition false and does nothing more.
            viewModel.markNotificationPermissionRequested()
            if (uiState.remindersEnabled) {
                requestNotificationPermissionIfNeeded()
            }
        }
    }

    // startRoute follows uiState, so with onboarding done the graph starts at main, and onboarding
    // is then reached only through onChangeInterests on Home.
    NavHost(
        navController = navController,
        startDestination = startRoute
    ) {
        // 1. Onboarding Route (Full-screen, no bottom navigation bar)
        composable(ROUTE_ONBOARDING) {
            // The initial values come from the current state, so reopening onboarding from Home
            // shows the choices made earlier.
            OnboardingScreen(
                initialStream = uiState.stream,
                initialLanguages = uiState.selectedLanguages,
                initialStudentName = uiState.studentName,
                initialGender = uiState.studentGender,
                onComplete = { selectedStream, selectedLangs, name, gender ->
                    viewModel.completeOnboarding(selectedStream, selectedLangs, name, gender)
                    activeTab = BottomNavTab.HOME
                    // Navigate to main screens scaffold, removing onboarding from backstack
                    navController.navigate(ROUTE_MAIN) {
                        popUpTo(ROUTE_ONBOARDING) { inclusive = true }
                        // Opened from main, the main entry below is reused rather than stacked.
                        launchSingleTop = true
                    }
                }
            )
        }

        // 2. Main Navigation Host Route (Contains BottomScaffold & Tabs)
        composable(ROUTE_MAIN) {
            // The bottom bar is part of this Scaffold, so it stays visible and usable even while
            // the cooldown screen fills the content area.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                bottomBar = {
                    NavigationBar(
                        containerColor = surfaceWhite,
                        tonalElevation = 2.dp
                    ) {
                        // Iterates the enum in declaration order, so the order of the BottomNavTab
                        // entries sets the order of the bar items.
                        BottomNavTab.entries.forEach { tab ->
                            val isSelected = activeTab == tab
                            val isUnlocked = uiState.isUnlocked
                            
                            // Specific styling for Unlock/Key button
                            val icon = when {
                                // Once unlocked, the Unlock tab swaps to the verified-user icon,
                                // filled when selected and outlined otherwise; every other case
                                // uses the tab's own selected or unselected icon.
                                tab == BottomNavTab.UNLOCK && isUnlocked -> {
                                    if (isSelected) Icons.Rounded.VerifiedUser else Icons.Outlined.OutlinedVerifiedUser
                                }
                                else -> if (isSelected) tab.selectedIcon else tab.unselectedIcon
                            }

                            // A tap only changes activeTab and never navigates, so the main route
                            // stays a single back stack entry. The test tag is the lowercased enum
                            // name, e.g. GALTI_BANK gives nav_tab_galti_bank. When unlocked, the
                            // Unlock tab's label reads Active instead of its own label.
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = {
                                    activeTab = tab
                                },
                                icon = {
                                    if (tab == BottomNavTab.GALTI_BANK && uiState.galtiQuestionIds.isNotEmpty()) {
                                        // The badge appears only on the Galti Bank tab, and only
                                        // while at least one question id is saved.
                                        BadgedBox(
                                            badge = {
                                                Badge(
                                                    containerColor = accentSaffron,
                                                    contentColor = Color.White
                                                ) {
                                                    // Capped at two digits: 7 saved ids show 7, and 150
                                                    // show 99.
                                                    Text(text = minOf(uiState.galtiQuestionIds.size, 99).toString(), fontSize = 10.sp)
                                                }
                                            }
                                        ) {
                                            // No tint is set here, so this icon takes its colour
                                            // from the selected or unselected icon colours passed
                                            // to the item below.
                                            Icon(
                                                imageVector = icon,
                                                contentDescription = tab.label,
                                                modifier = Modifier.size(22.dp)
                                            )
                                        }
                                    } else {
                                        // An unlocked Unlock tab is tinted green whether selected
                                        // or not; other tabs are navy when selected and muted
                                        // otherwise.
                                        Icon(
                                            imageVector = icon,
                                            contentDescription = tab.label,
                                            modifier = Modifier.size(22.dp),
                                            tint = if (tab == BottomNavTab.UNLOCK && isUnlocked) {
                                                successEmerald
                                            } else if (isSelected) {
                                                brandNavy
                                            } else {
                                                textMuted
                                            }
                                        )
                                    }
                                },
                                modifier = Modifier.testTag("nav_tab_${tab.name.lowercase()}"),
                                label = {
                                    val text = if (tab == BottomNavTab.UNLOCK && isUnlocked) {
                                        "Active"
                                    } else {
                                        tab.label
                                    }
                                    Text(
                                        text = text,
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                            fontSize = 11.sp
                                        ),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = brandNavy,
                                    selectedTextColor = brandNavy,
                                    indicatorColor = brandNavySoft,
                                    unselectedIconColor = textMuted,
                                    unselectedTextColor = textMuted
                                )
                            )
                        }
                    }
                },
                containerColor = canvasOffWhite,
                contentWindowInsets = WindowInsets.safeDrawing
            ) { paddingValues ->
                
                // Apply paddingValues to prevent overlapping with Navigation Bar
                val screenModifier = Modifier.padding(paddingValues)

                // Both conditions must hold: isUnlocked false with 30 seconds left shows the
                // cooldown screen, while an unlocked device or 0 seconds left shows the tabs.
                val isInCooldown = !uiState.isUnlocked && uiState.lockoutRemainingSeconds > 0L
                // activeTab is left untouched, so the same tab reappears once the lockout reaches
                // zero.
                if (isInCooldown) {
                    // Render the in-app cooldown / lockout screen
                    InAppCooldownScreen(
                        deviceCode = uiState.deviceCode,
                        remainingSeconds = uiState.lockoutRemainingSeconds,
                        onOpenPayment = {
                            navController.navigate(ROUTE_PAY_UNLOCK)
                        },
                        modifier = screenModifier
                    )
                } else {
                    // Show the screen of the active tab
                    when (activeTab) {
                        BottomNavTab.HOME -> {
                            // Subject taps push the hub route on top of main, and Change interests
                            // pushes onboarding, whose completion handler pops it again.
                            HomeScreen(
                                uiState = uiState,
                                onSubjectClick = { sub ->
                                    navController.navigate("subject_hub/${sub.name}")
                                },
                                onNavigateToHacks = {
                                    viewModel.recordDailyStudyActivity()
                                    activeTab = BottomNavTab.HACKS
                                },
                                onChangeInterests = {
                                    navController.navigate(ROUTE_ONBOARDING)
                                },
                                onUpdateName = { newName ->
                                    viewModel.updateStudentName(newName)
                                },
                                onToggleReminders = { enabled ->
                                    viewModel.setRemindersEnabled(enabled)
                                    if (enabled) {
                                        // The setting goes to the view model first, and the
                                        // launcher's result callback then resyncs reminders
                                        // whether the user grants or denies.
                                        requestNotificationPermissionIfNeeded()
                                    }
                                },
                                modifier = screenModifier
                            )
                        }

                        BottomNavTab.PRACTICE -> {
                            // Uses the same subject hub route as Home, so both tabs open identical
                            // hub screens.
                            PracticeDirectoryScreen(
                                uiState = uiState,
                                onSubjectClick = { sub ->
                                    navController.navigate("subject_hub/${sub.name}")
                                },
                                modifier = screenModifier
                            )
                        }

                        BottomNavTab.GALTI_BANK -> {
                            // Keyed on Unit, so it runs each time this tab enters composition,
                            // which is every switch to it, and not on each recomposition.
                            LaunchedEffect(Unit) {
                                viewModel.recordDailyStudyActivity()
                            }
                            // Starting practice from the bank always opens set 1 with the ALL
                            // filter for the chosen subject.
                            GaltiBankScreen(
                                uiState = uiState,
                                onRemoveFromGalti = { qId ->
                                    viewModel.removeFromGaltiBank(qId)
                                },
                                onToggleAutoSave = { autoSave ->
                                    viewModel.setGaltiAutoSaveMode(autoSave)
                                },
                                onClearGalti = { subjectFilter ->
                                    viewModel.clearGaltiBank(subjectFilter)
                                },
                                onStartPractice = { subj ->
                                    navController.navigate("omr_exam/${subj.name}/1/ALL")
                                },
                                modifier = screenModifier
                            )
                        }

                        BottomNavTab.HACKS -> {
                            // As with Galti Bank, activity is logged on each switch to this tab,
                            // and the unlock callback only changes the tab.
                            LaunchedEffect(Unit) {
                                viewModel.recordDailyStudyActivity()
                            }
                            SmartHacksScreen(
                                uiState = uiState,
                                onNavigateToUnlock = {
                                    activeTab = BottomNavTab.UNLOCK
                                },
                                modifier = screenModifier
                            )
                        }

                        BottomNavTab.UNLOCK -> {
                            // The verify callback suspends until attemptOfflineUnlock finishes and
                            // hands its result back to the screen.
                            UnlockScreen(
                                uiState = uiState,
                                onVerifyCode = { code ->
                                    // Runs in the view model's scope, so leaving the tab during the
                                    // check does not cancel the attempt before it is counted.
                                    viewModel.viewModelScope.async { viewModel.attemptOfflineUnlock(code) }.await()
                                },
                                onNavigateToPay = {
                                    navController.navigate(ROUTE_PAY_UNLOCK)
                                },
                                onReturnHome = {
                                    activeTab = BottomNavTab.HOME
                                },
                                onClearUnlockFeedback = {
                                    viewModel.clearUnlockFeedback()
                                },
                                modifier = screenModifier
                            )
                        }
                    }
                }
            }
        }

        // 3. Pay-to-unlock route
        composable(
            route = ROUTE_PAY_UNLOCK
        ) {
            // Receives only the device code; back pops to whichever entry opened it, which is main
            // when it is reached from the Unlock tab or the cooldown screen.
            PayUnlockScreen(
                deviceCode = uiState.deviceCode,
                onBack = { navController.popBackStack() }
            )
        }

        // 4. Subject Hub Route (Topics & Sets/Derivation)
        composable(
            route = ROUTE_SUBJECT_HUB,
            arguments = listOf(
                navArgument("subject") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val subjectName = backStackEntry.arguments?.getString("subject") ?: SubjectId.PHYSICS.name
            // valueOf throws IllegalArgumentException for an unknown name, so a segment such as
            // subject_hub/xyz falls back to PHYSICS instead of crashing the route.
            val activeSubject = try {
                SubjectId.valueOf(subjectName)
            } catch (e: Exception) {
                SubjectId.PHYSICS
            }

            // Unlock requests set activeTab and then pop everything above main while keeping main
            // itself; the exam and reader routes use the same pattern for their tab jumps.
            SubjectHubScreen(
                subject = activeSubject,
                uiState = uiState,
                onBack = {
                    navController.popBackStack()
                },
                onSelectSet = { sub, set, filter ->
                    navController.navigate("omr_exam/${sub.name}/$set/${filter.name}")
                },
                onReadSubjective = { sub, qId ->
                    if (qId != null && qId.isNotBlank()) {
                        // A non-blank id opens the reader at that question; a null or blank id
                        // uses the plain route, which leaves questionId at its null default.
                        navController.navigate("subjective_reader/${sub.name}?questionId=$qId")
                    } else {
                        navController.navigate("subjective_reader/${sub.name}")
                    }
                },
                onToggleDerivation = { key ->
                    viewModel.toggleDerivationChecked(key)
                },
                onNavigateToUnlock = {
                    activeTab = BottomNavTab.UNLOCK
                    navController.popBackStack(ROUTE_MAIN, inclusive = false)
                },
                onRecordStudyActivity = {
                    viewModel.recordDailyStudyActivity()
                }
            )
        }

        // 5. OMR Exam Route
        composable(
            route = ROUTE_OMR_EXAM,
            arguments = listOf(
                navArgument("subject") { type = NavType.StringType },
                navArgument("setNumber") { type = NavType.IntType },
                navArgument("filter") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val sName = backStackEntry.arguments?.getString("subject") ?: SubjectId.PHYSICS.name
            val sub = try { SubjectId.valueOf(sName) } catch (e: Exception) { SubjectId.PHYSICS }
            // Bundle.getInt returns 0 when the key is absent, so the 1 fallback applies only when
            // the arguments bundle itself is null.
            val setId = backStackEntry.arguments?.getInt("setNumber") ?: 1
            val fName = backStackEntry.arguments?.getString("filter") ?: PyqFilter.ALL.name
            // An unknown filter name falls back to ALL, just as an unknown subject falls back to
            // PHYSICS.
            val pyqFilter = try { PyqFilter.valueOf(fName) } catch (e: Exception) { PyqFilter.ALL }

            // Log study activity
            LaunchedEffect(sub, setId) {
                // Keyed on subject and set, so a different set shown in the same entry logs again,
                // while plain recompositions do not.
                viewModel.recordDailyStudyActivity()
            }

            val isUnlocked = uiState.isUnlocked
            // Galti ids and the auto-save mode come from the shared state, so a question toggled
            // here updates the Galti Bank badge and list when the user returns to main.
            OmrExamScreen(
                subject = sub,
                setNumber = setId,
                pyqFilter = pyqFilter,
                isUnlocked = isUnlocked,
                galtiQuestionIds = uiState.galtiQuestionIds,
                isGaltiAutoSaveEnabled = uiState.galtiAutoSaveEnabled,
                hasGaltiModePrompted = uiState.galtiModeChosen,
                onSetGaltiAutoSave = { autoSave ->
                    viewModel.setGaltiAutoSaveMode(autoSave)
                },
                onBack = {
                    navController.popBackStack()
                },
                onNavigateToUnlock = {
                    activeTab = BottomNavTab.UNLOCK
                    navController.popBackStack(ROUTE_MAIN, inclusive = false)
                },
                onMcqResult = { qId, isCorrect ->
                    viewModel.recordMcqAnswer(qId, isCorrect)
                },
                onToggleGaltiBank = { qId ->
                    viewModel.toggleGaltiBank(qId)
                },
                onMarkSetCompleted = { subjId, setNum ->
                    viewModel.markSetCompleted(subjId, setNum)
                },
                onNavigateToGaltiBank = {
                    activeTab = BottomNavTab.GALTI_BANK
                    navController.popBackStack(ROUTE_MAIN, inclusive = false)
                }
            )
        }

        // 6. Subjective MA/LA Reader Route
        composable(
            route = ROUTE_SUBJECTIVE_READER,
            arguments = listOf(
                navArgument("subject") { type = NavType.StringType },
                navArgument("questionId") {
                    // Nullable with a null default, which lets the route match when the query part
                    // is left off.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }
            )
        ) { backStackEntry ->
            val sName = backStackEntry.arguments?.getString("subject") ?: SubjectId.PHYSICS.name
            val sub = try { SubjectId.valueOf(sName) } catch (e: Exception) { SubjectId.PHYSICS }
            // Null when the reader was opened without a question id, in which case the screen
            // picks its own starting point.
            val initialQid = backStackEntry.arguments?.getString("questionId")

            // Log Study Activity
            LaunchedEffect(sub, initialQid) {
                // Keyed on subject and question id, so activity is logged once per distinct reader
                // target and not on each recomposition.
                viewModel.recordDailyStudyActivity()
            }

            val isUnlocked = uiState.isUnlocked
            // Revised ids come from the shared state, and toggling one goes through the view
            // model, so the mark persists after leaving the reader.
            SubjectiveReaderScreen(
                subject = sub,
                isUnlocked = isUnlocked,
                revisedQuestionIds = uiState.revisedSubjectiveIds,
                initialQuestionId = initialQid,
                onBack = {
                    navController.popBackStack()
                },
                onToggleRevised = { qId ->
                    viewModel.toggleSubjectiveRevised(qId)
                },
                onNavigateToHacks = {
                    activeTab = BottomNavTab.HACKS
                    navController.popBackStack(ROUTE_MAIN, inclusive = false)
                },
                onNavigateToUnlock = {
                    activeTab = BottomNavTab.UNLOCK
                    navController.popBackStack(ROUTE_MAIN, inclusive = false)
                }
            )
        }
    }
}
