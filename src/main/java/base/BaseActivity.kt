package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens that ask for storage access through StoragePermissionHelper: the
 * home and list screens (BaseDrawerActivity) and the player (BasePermissionActivity).
 */
abstract class BaseActivity : AppCompatActivity()
