/*
 * Builds the settings menu: a gold title, a column of tappable text rows that each send the
 * NavController to a fixed route string, and a BACK button that pops the back stack.
 * SettingsScreen owns the layout and the routes. SettingItem draws one full-width row and runs
 * whatever click lambda it is given, so adding an entry means one more SettingItem call with its
 * route.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText

@Composable
fun SettingsScreen(navController: NavController) {
    // The whole screen is passed as the trailing content lambda of TemplateScreen.
    TemplateScreen {
        // الحاوية الرئيسية
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // العنوان
            Text(
                text = "Settings",
                color = goldText,
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                letterSpacing = 5.sp
            )
            // Fixed 20dp gap so the list does not touch the title.
            Spacer(modifier = Modifier.height(20.dp))

            // قائمة الإعدادات
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Each route string must match a destination registered with this NavController,
                // because navigating to an unknown route throws when the row is tapped, not when
                // the screen is composed.
                SettingItem("Notifications") {
                    navController.navigate("notifications") // للانتقال لشاشة الإشعارات
                }
                SettingItem("Database Tools") {
                    navController.navigate("database_tools") // للانتقال لأدوات قاعدة البيانات
                }
                SettingItem("Advanced Settings") {
                    navController.navigate("advanced_settings") // للانتقال لإعدادات متقدمة
                }
                SettingItem("Display Settings") {
                    navController.navigate("display_settings") // للانتقال لإعدادات العرض
                }
                SettingItem("Help and Support") {
                    navController.navigate("help") // للانتقال للمساعدة والدعم
                }
                SettingItem("About") {
                    navController.navigate("about") // للانتقال عن التطبيق
                }
                SettingItem("Change Log") {
                    navController.navigate("changelog") // للانتقال لسجل التغييرات
                }
                SettingItem("Terms of Service") {
                    navController.navigate("terms") // للانتقال لشروط الخدمة
                }
            }

            // مساحة مرنة لدفع زر "Back" للأسفل
            Spacer(modifier = Modifier.weight(1f))

            // زر العودة
            GoldButton(
                "BACK",
                onClick = {
                    navController.popBackStack() // للعودة للشاشة الرئيسية
                }
            )
        }
    }
}

/**
 * The defaults give every row 32sp, normal weight and the app font. The settings list uses only
 * the defaults and supplies just the label and the click action.
 */
@Composable
fun SettingItem(
    text: String,
    fontSize: TextUnit = 32.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    fontFamily: FontFamily = appFontFamily,
    onClick: () -> Unit
) {
    // clickable comes before padding in the chain, so the 16dp above and below the text is part of
    // the tap area. Swapping the two would shrink the target to the text height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick) // تفعيل قابلية الضغط مع الانتقال
            .padding(vertical = 16.dp), // المسافة بين العناصر
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Start alignment plus the row's full width puts labels at the left edge, even though the
        // parent column centers its children.
        Text(
            text = text,
            color = goldText,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily
        )
    }
}
