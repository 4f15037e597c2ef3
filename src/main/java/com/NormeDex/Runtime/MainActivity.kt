/*
 * Hosts the runtime's OpenGL ES 3.2 view and acts as the Android UI side for CToyVM. The activity
 * registers itself with CToyVM when constructed, and after building the view stores a weak
 * reference to it there too. Requests arrive as Messages on a main-looper Handler, which sets the
 * title, plays or stops sounds, changes the pointer icon, or shows a save or open dialog whose
 * outcome goes back through CToyVM.SetCallbackResult. Started MediaPlayers wait in a queue until
 * they are pruned or stopped. At creation, the intent's data becomes either a copied program file
 * or a program URL in CToyVM fields.
 */
package com.NormeDex.Runtime

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.PointerIcon
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.window.layout.WindowMetricsCalculator
import java.io.File
import java.lang.Integer.max
import java.lang.ref.WeakReference
import kotlin.collections.ArrayDeque
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Each code selects one branch of m_messageHandler, and obj must match it: a title for 1, a
 * ByteArray for 2, nothing for 3, a cursor name for 4, a file extension for 5 and 6.
 */
val MSG_SET_PROGRAM_NAME:Int = 1
val MSG_PLAY_SOUND:Int = 2
val MSG_STOP_SOUNDS:Int = 3
val MSG_SET_CURSOR:Int = 4
val MSG_GET_SAVEFILE:Int = 5
val MSG_GET_OPENFILE:Int = 6

class MainActivity : AppCompatActivity() {
    //load the library
    companion object{
        /**
         * Runs when the class is initialized, so the native library is loaded before any instance
         * exists.
         */
        init {
            System.loadLibrary("Runtime")
        }
    }
    /**
     * Bound to the main looper, so dialogs, sounds and view changes run on the UI thread whichever
     * thread sends the message; unknown what codes are ignored.
     */
    val m_messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if(msg.what== MSG_SET_PROGRAM_NAME){
                setTitle(msg.obj.toString())
            }
            else if(msg.what== MSG_PLAY_SOUND){
                // Any obj that is not a ByteArray throws ClassCastException here.
                PlaySound(msg.obj as ByteArray)
            }
            else if(msg.what== MSG_STOP_SOUNDS){
                StopSounds()
            }
            else if(msg.what== MSG_SET_CURSOR){
                SetCursor(msg.obj.toString())
            }
            else if(msg.what == MSG_GET_SAVEFILE) {
                // Saving - user enters a file name or picks an existing one to overwrite
                val inflater = LayoutInflater.from(this@MainActivity)
                val dialogView = inflater.inflate(R.layout.file_dialog, null)
                val fileNameEditText = dialogView.findViewById<EditText>(R.id.etFileName)
                val lvFiles = dialogView.findViewById<ListView>(R.id.lvFiles)
                val tvFileName = dialogView.findViewById<TextView>(R.id.tvFileName)
                tvFileName.text = "Save File As:"
                val tvFiles = dialogView.findViewById<TextView>(R.id.tvFiles)
                tvFiles.text = "Pick a file to overwrite:"


                // With obj "txt" the suggested name is "new.txt"; with a null obj it becomes
                // "new.null" and the filter below matches nothing, because a file's extension is
                // never null.
                val sExtension: String? = msg.obj?.toString()
                fileNameEditText.setText("new.$sExtension")

                // getExternalFilesDir can return null, which gives an empty list. The extension
                // check is case-sensitive and takes the text after the last dot, so "a.txt"
                // matches "txt" but "a.TXT" does not.
                val filesList = this@MainActivity.getExternalFilesDir(null)?.listFiles {
                    it.isFile && it.extension == sExtension
                }?.map { it.name }?.toTypedArray()?: emptyArray()
                val fileAdapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_list_item_1, filesList)
                lvFiles.adapter = fileAdapter
                // Handle item selection from the list
                lvFiles.setOnItemClickListener { _, _, position, _ ->
                    fileNameEditText.setText(filesList[position])
                }
                val builder = AlertDialog.Builder(this@MainActivity)
                // The positive listener is null here because AlertDialog would dismiss on any
                // click; the real listener is attached after show(). setCancelable(false) stops
                // back presses and outside taps from closing the dialog without a callback result.
                builder.setView(dialogView)
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Cancel") {dialog, _ ->
                        // set the callback result before canceling
                        CToyVM.SetCallbackResult("")
                        dialog.cancel()
                    }
                    .setCancelable(false)
                val dialog = builder.create()
                dialog.show()
                // Override the positive button to avoid closing on invalid file names
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // getButton only returns the button once show() has run, so this must follow
                // dialog.show().
                positiveButton.setOnClickListener {
                    val fileName = fileNameEditText.text.toString()
                    // Only a non-empty name that passes isValidFileName reaches SetCallbackResult;
                    // otherwise the dialog stays open and shows a toast.
                    if (fileName.isEmpty()) {
                        this@MainActivity.ShowMessage("Empty file name")
                    } else if (!this@MainActivity.isValidFileName(fileName)) {
                        this@MainActivity.ShowMessage("Invalid file name")
                    } else {
                        // Joins the name to the app-specific external directory; if that directory
                        // is null, File(null, name) yields just the bare name.
                        val filePath = File(this@MainActivity.getExternalFilesDir(null), fileName).toString()
                        CToyVM.SetCallbackResult(filePath)
                        // set the callback result first, then dismiss the dialog
                        dialog.dismiss()
                    }
                }
            }
            else if (msg.what == MSG_GET_OPENFILE) {
                // Loading - user picks an existing file from the folder
                val inflater = LayoutInflater.from(this@MainActivity)
                val dialogView = inflater.inflate(R.layout.file_dialog, null)
                val fileNameEditText = dialogView.findViewById<EditText>(R.id.etFileName)
                val lvFiles = dialogView.findViewById<ListView>(R.id.lvFiles)
                val tvFileName = dialogView.findViewById<TextView>(R.id.tvFileName)
                tvFileName.text = "Open File:"
                val tvFiles = dialogView.findViewById<TextView>(R.id.tvFiles)
                tvFiles.text = "Pick an existing file:"

                val sExtension: String? = msg.obj?.toString()
                fileNameEditText.setText("")
                // TYPE_NULL blocks typing, so the name can only come from tapping an entry in the
                // directory listing.
                fileNameEditText.inputType = InputType.TYPE_NULL

                val filesList = this@MainActivity.getExternalFilesDir(null)?.listFiles {
                    it.isFile && it.extension == sExtension
                }?.map { it.name }?.toTypedArray()?: emptyArray()
                val fileAdapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_list_item_1, filesList)
                lvFiles.adapter = fileAdapter
                // Handle item selection from the list
                lvFiles.setOnItemClickListener { _, _, position, _ ->
                    fileNameEditText.setText(filesList[position])
                }
                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setView(dialogView)
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Cancel") {dialog, _ ->
                        // set the callback result before canceling
                        CToyVM.SetCallbackResult("")
                        dialog.cancel()
                    }
                    .setCancelable(false)
                val dialog = builder.create()
                dialog.show()
                // Override the positive button to avoid closing without a selected file
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    // Names here come from the listing itself, so only emptiness is checked.
                    val fileName = fileNameEditText.text.toString()
                    if (fileName.isEmpty()) {
                        this@MainActivity.ShowMessage("Please select a file")
                    } else {
                        val filePath = File(this@MainActivity.getExternalFilesDir(null), fileName).toString()
                        CToyVM.SetCallbackResult(filePath)
                        // set the callback result first, then dismiss the dialog
                        dialog.dismiss()
                    }
                }
            }
        }
    }
    init {
        // Runs at construction, before onCreate. The weak reference lets a finished activity be
        // collected even though CToyVM still holds it.
        CToyVM.m_activity = WeakReference(this)
    } //make this activity available from CToyVM

    /**
     * Players in start order; each is released either by the pruning in PlaySound once it stops
     * playing or by StopSounds.
     */
    private var m_players = ArrayDeque<MediaPlayer>()
    // Function to check if a file name is valid
    private fun isValidFileName(name: String): Boolean {
        // A valid name has 1 to 255 characters and is not all whitespace.
        if (name.isBlank() || name.length > 255) return false
        // Rejects backslash, slash, colon, star, question mark, double quote, angle brackets, pipe
        // and control characters 0 to 31.
        if (name.contains(Regex("[\\\\/:*?\"<>|\\x00-\\x1F]"))) return false
        // The whole name must match, so "con.txt" and "Lpt1" are rejected but "CONSOLE" passes.
        if (Regex("^(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?$", RegexOption.IGNORE_CASE).matches(name)) return false
        if (name.endsWith(" ") || name.endsWith(".")) return false
        return true
    }

    // Function to show a message in a long toast
    fun ShowMessage(message:String){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show()
    }
    fun SetCursor(sCursor:String) {
        // Matching ignores case; an unknown name leaves the icon unchanged, and nothing happens if
        // the view reference is unset or cleared.
        val sCursorUpper = sCursor.uppercase()
        if (sCursorUpper == "NO") {
            CToyVM.m_glSurfaceView?.get()?.pointerIcon = PointerIcon.getSystemIcon(applicationContext,PointerIcon.TYPE_NO_DROP);
        }
        else if (sCursorUpper == "HAND") {
            CToyVM.m_glSurfaceView?.get()?.pointerIcon = PointerIcon.getSystemIcon(applicationContext,PointerIcon.TYPE_HAND);
        }
        else if (sCursorUpper == "WAIT") {
            CToyVM.m_glSurfaceView?.get()?.pointerIcon = PointerIcon.getSystemIcon(applicationContext,PointerIcon.TYPE_WAIT);
        }
        else if (sCursorUpper == "ARROW") {
            CToyVM.m_glSurfaceView?.get()?.pointerIcon = PointerIcon.getSystemIcon(applicationContext,PointerIcon.TYPE_ARROW);
        }
        else if (sCursorUpper == "CROSS") {
            CToyVM.m_glSurfaceView?.get()?.pointerIcon = PointerIcon.getSystemIcon(applicationContext,PointerIcon.TYPE_CROSSHAIR);
        }
    }
    fun PlaySound(sound : ByteArray) {
        // remove the players that finished playing
        val iterator = m_players.iterator()
        while (iterator.hasNext()) {
            val player = iterator.next()
            if (!player.isPlaying) {
                player.release()
                iterator.remove()
            }
        }

        // Writes the bytes to a new file in the default temp directory so MediaPlayer can read
        // them through a file URI.
        val tempFile = File.createTempFile("temp", ".mp3")
        tempFile.writeBytes(sound)

        // Using a File URI as input for MediaPlayer
        val uri: Uri = Uri.fromFile(tempFile)
        // MediaPlayer.create prepares the player synchronously and returns null if the data can't
        // be played.
        val player = MediaPlayer.create(this, uri)
        // The player has opened the file, so it can go; null means the sound can't be played.
        tempFile.delete()
        if (player == null) return
        m_players.add(player)
        player.start()
    }

    // stop all the sounds from the queue
    fun StopSounds(){
        // Releases every player whether or not it is still playing, leaving the queue empty.
        val iterator = m_players.iterator()
        while (iterator.hasNext()) {
            iterator.next().release()
            iterator.remove()
        }
    }
    private fun handleIntent() {
        // delete if exists the program file
        val sProgramFilePath = CToyVM.GetProgramFilePath()
        if (File(sProgramFilePath).exists()) {
            File(sProgramFilePath).delete()
        }
        // run the intent
        CToyVM.m_sProgURL = null
        var data: Uri? = intent.data
        if (data != null) {
            // For a content URI, the stream from contentResolver is passed to DownloadFile with
            // the program path as the target, and m_sProgURL stays null.
            if (data.scheme == "content") {
                CToyVM.DownloadFile(contentResolver.openInputStream(data), CToyVM.GetProgramFilePath())
                CToyVM.m_uri = data
            }
            else {
                if (data.scheme == "normedex") {
                    // normedex://<id> => download URL with the program id
                    var sID = data.toString()
                    sID = sID.substring("normedex://".length)
                    data = Uri.parse("https://programs.example/get.php").buildUpon()
                        .appendQueryParameter("id", sID)
                        .build()
                }
                // Any other scheme is kept as is. m_uri stores the original intent URI rather than
                // the rewritten one, and onNewIntent compares against it.
                CToyVM.m_sProgURL = data.toString()
                CToyVM.m_uri = intent.data
            }
        }
        else
            CToyVM.m_uri = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toy_menu,menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The GL view must hold focus for the soft keyboard to attach to it; onCreate makes it
        // focusable in touch mode for this.
        if(item.itemId == R.id.keyboard) {
            CToyVM.m_glSurfaceView?.get()?.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(CToyVM.m_glSurfaceView?.get(),InputMethodManager.SHOW_IMPLICIT)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onNewIntent(intent: Intent) {
        val data: Uri? = intent.data
        // restart the activity if no program is known yet or a new program is given
        if(CToyVM.m_uri==null || (data!=null && CToyVM.m_uri!=data)) {
            finish()
            startActivity(intent)
        }
        super.onNewIntent(intent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState) // calls onCreate of AppCompatActivity
        // Stored before the view and renderer are built.
        CToyVM.m_sFilesDir=filesDir.toString() // for the path to the programs
        // key BACK will minimize app
        val callback=object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        }
        onBackPressedDispatcher.addCallback(this,callback)

        // Check if the device supports OpenGL ES 3.2.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
        // lower 16, so 0x30002 means 3.2.
        val supportsEs32 = configurationInfo.reqGlEsVersion >= 0x30002
        if (supportsEs32) {
            val glSurfaceView = ToyGLSurfaceView(this)
            glSurfaceView.isFocusable = true
            glSurfaceView.isFocusableInTouchMode = true // for KeyDown/KeyUp
            // use the larger window dimension as the renderer size
            val windowMetrics = WindowMetricsCalculator.getOrCreate()
                .computeCurrentWindowMetrics(this)
            val width=windowMetrics.bounds.width()
            val height=windowMetrics.bounds.height()
            // A 1080x2400 window gives a 2400x2400 renderer, large enough for either orientation.
            val maxSize = max(width, height)
            glSurfaceView.m_renderer = ToyRenderer(maxSize,maxSize)
            setContentView(glSurfaceView)
            CToyVM.m_glSurfaceView=WeakReference(glSurfaceView)
            // Content draws behind the system bars; the inset listener below then pads it back
            // into the visible area.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val content = findViewById<View>(android.R.id.content)

            // Requests a fresh inset pass so the listener runs with current values.
            ViewCompat.requestApplyInsets(content);

            ViewCompat.setOnApplyWindowInsetsListener(content){ v, insets ->
                // leave room for the keyboard: the bottom padding is the larger
                // of the ime and system bar insets
                val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val tv = TypedValue()
                //get actionbar height
                val actionBarHeight = if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                else 0

                // Example: a 63 px status bar and a 147 px action bar give a top padding of 210;
                // with the keyboard open (ime 900, nav bar 48) the bottom padding is 900.
                v.setPadding(
                    systemBarsInsets.left,
                    systemBarsInsets.top + actionBarHeight,
                    systemBarsInsets.right,
                    max(imeInsets.bottom,systemBarsInsets.bottom))

                // Returned unconsumed so child views still receive the insets.
                insets
            }

            // load the program given by the intent
            handleIntent()
        }
        else {
            // Without ES 3.2 no content view is set, handleIntent is never called, and CToyVM gets
            // no view reference.
            Toast.makeText(this, "This device does not support OpenGL ES 3.2",Toast.LENGTH_LONG).show()
        }
    }
}
