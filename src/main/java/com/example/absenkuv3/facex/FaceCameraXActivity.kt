/*
 * Runs a camera screen that loads a FaceNet model, registers one reference face vector, streams
 * live frames to a face analyser and takes a photo whose embedding is either sent on as a
 * registration or accepted only when earlier broadcasts reported a match. onCreate reads the
 * thresholds and starts a background load that builds FrameAnalyser and FileReader from the model,
 * starts the camera, then on the main thread calls startFace and wires the capture button.
 * FileReader's callback feeds the registered face list to FrameAnalyser. A receiver registered
 * between onResume and onPause keeps the isMatched and isBound flags that takePhoto checks.
 */
package com.example.absenkuv3.facex

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dalrania.simpelgan.R
import com.example.absenkuv3.facex.model.FaceNetModel
import com.example.absenkuv3.facex.model.ModelConfig

import app.photo.ImageUtils
import app.photo.LoadingDialog
import app.photo.ProcessListener
import app.photo.report.ReportChannel

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FaceCameraXActivity: AppCompatActivity(){

    companion object

    /**
     * Recreated in every onResume and unregistered in onPause, so each registration is paired with
     * exactly one unregister.
     */
    private lateinit var myBroadcastReceiver: MyBroadcastReceiver

    private lateinit var previewView: PreviewView
    /**
     * Assigned inside the loading coroutine; reading it before loading finishes, for example from
     * a FileReader callback, throws UninitializedPropertyAccessException.
     */
    private lateinit var frameAnalyser : FrameAnalyser
    /**
     * Also assigned in the loading coroutine, before startFace and the capture button can use it.
     */
    private lateinit var fileReader : FileReader
    /**
     * Set in startCamera; onCameraProviderReady reads it only from the completion listener.
     */
    private lateinit var cameraProviderFuture : ListenableFuture<ProcessCameraProvider>
    /**
     * Stays null until bindUseCases runs, so a tap on the capture button before the camera is
     * bound returns without doing anything.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Kept only so onDestroy can shut the analysis thread down.
     */
    private var cameraExecutor: ExecutorService? = null
    /**
     * Used both to pick the camera in bindUseCases and to tell the bounding-box overlay which way
     * the camera faces.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_FRONT
    var warningAdapter: WarningAdapter? = null
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Written only by MyBroadcastReceiver from the latest action.COCOK broadcast; it starts false,
     * so a verification capture fails until a broadcast reports true.
     */
    private var isMatched = false
    /**
     * Written only from the latest action.BOUND broadcast; it must also be true for a verification
     * capture to succeed.
     */
    private var isBound = false

    private val tag = "FaceCameraXActivity"

    /**
     * Both flags are passed unchanged to FaceNetModel; how they are used is decided there.
     */
    private val useCosine = true
    private val useL2 = true
    var registeredMatrix : String = "" // Set from the "extra_matrix" intent extra in startFace()

    /**
     * Created with the activity, but its callback touches frameAnalyser, so it must only fire
     * after loading has assigned it.
     */
    private val resultListener = FaceResultListener()

    override fun onBackPressed() {
        super.onBackPressed()

        // Finish the activity
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_camera_xactivity)

        // A missing extra defaults to 0.0; both values are narrowed to Float for ModelConfig.
        val cosineThreshold = intent.getDoubleExtra("extra_cosinethreshold", 0.0)
        val l2Threshold = intent.getDoubleExtra("extra_l2threshold", 0.0)
        Log.d("threshold", "cosine: $cosineThreshold")
        Log.d("threshold", "l2: $l2Threshold")

        // Only the two thresholds come from the intent; every other ModelConfig argument is fixed
        // here.
        val faceNetConfig = ModelConfig("FaceNet", "facenet.tflite", cosineThreshold.toFloat(), l2Threshold.toFloat(), 128, 160)

        // Set the activity to full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the insets controller hides both status and navigation bars;
            // older versions only set the fullscreen flag on the decor view.
            window.decorView.windowInsetsController!!.hide(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        // Bind the preview
        previewView = findViewById(R.id.preview_view)

        // Everything that depends on the model, including the analyser, reader, camera and capture
        // button, is set up from this background load rather than here.
        loadFaceNetModelAsyncAndShowLoading(faceNetConfig, useCosine, useL2)
    }

    override fun onPause() {
        super.onPause()

        // Matches the registration in onResume, so no broadcasts change the flags while the
        // activity is paused.
        unregisterReceiver(myBroadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread created in bindUseCases; the call is skipped if the camera was
        // never bound.
        cameraExecutor?.shutdown()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only in onCreate; this path hides only the status bar and the
        // action bar.
        hideSystemUi()

        myBroadcastReceiver = MyBroadcastReceiver()

        val filter = IntentFilter().apply {
            addAction("action.COCOK")
            addAction("action.BOUND")
        }

        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(
            this,
            myBroadcastReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Retrieve the "cocok" value from the intent
            if(intent?.action == "action.COCOK"){
                // A missing extra reads as false, which makes the next verification capture fail.
                isMatched = intent.getBooleanExtra("cocokValue", false)
                Log.d("broadcast", "cocok: $isMatched")
            }
            if(intent?.action == "action.BOUND"){
                // Same rule as above: absent means false.
                isBound = intent.getBooleanExtra("boundValue", false)
                Log.d("broadcast", "bound $isBound")
            }
        }
    }

    inner class FaceResultListener : FileReader.Callback {

        /**
         * Passes FileReader's list of (name, vector) pairs straight on to the analyser;
         * numImagesSaved is not used.
         */
        override fun onFacesDetected(facesList: ArrayList<Pair<String, FloatArray>>, numImagesSaved: Int) {
            frameAnalyser.updateFaces(facesList)
            Log.d("data", facesList.toString())
        }
    }

    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Hides the status bar only, unlike onCreate, which also hides the navigation bar.
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        supportActionBar?.hide();
    }

    private fun bindUseCases(cameraProvider: ProcessCameraProvider) {

        val preview = Preview.Builder()
            .build()
        // A new ImageCapture is built on each bind and replaces the one takePhoto reads.
        imageCapture = ImageCapture.Builder().build()
        // The overlay receives the same lens-facing value.
        val cameraSelector: CameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Frames are requested at 480×640 in RGBA; KEEP_ONLY_LATEST drops frames that arrive while
        // the analyser is still busy, so it always receives the newest one.
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(480, 640))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            .build()
        // A single thread runs every analyse call in order, one frame at a time. onDestroy shuts it
        // down.
        val cameraExecutor = Executors.newSingleThreadExecutor()
        this.cameraExecutor = cameraExecutor

        imageAnalysis.setAnalyzer(cameraExecutor, frameAnalyser)

        // All use cases are unbound first so a repeated bind does not add more to the same
        // lifecycle; a binding failure is only logged and the activity stays open.
        try {
            // Unbind previous use cases before binding new ones
            cameraProvider.unbindAll()

            // Bind the camera with lifecycle
            cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageAnalysis,
                imageCapture
            )

        } catch (exc: Exception) {

            // Log exceptions into logcat
            Log.e(
                "CAMERA", "Use case binding failed", exc
            )
        }
    }

    private fun onCameraProviderReady() {
        // The listener runs after the future completes, so get() returns here without blocking.
        val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

        bindUseCases(cameraProvider)
    }

    private fun startCamera() {
        // The listener runs on the main executor, so binding happens on the main thread even
        // though startCamera is called from a Default-dispatcher coroutine.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            { onCameraProviderReady() },
            ContextCompat.getMainExecutor(this)
        )
    }

    private suspend fun loadFaceNetModelAsync(model: ModelConfig, useCosine: Boolean, useL2: Boolean): FaceNetModel {
        // The model is constructed on Dispatchers.Default and the caller suspends until the
        // constructor returns.
        return withContext(Dispatchers.Default) {
            FaceNetModel(
                this@FaceCameraXActivity,
                model,
                useCosine,
                useL2)
        }
    }

    private fun loadFaceNetModelAsyncAndShowLoading(model: ModelConfig, useCosine: Boolean, useL2: Boolean) {
        // The loading dialog stays up until the coroutine has created the model, analyser and
        // reader and has started the camera.
        loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        lifecycleScope
            .launch(Dispatchers.Default) {
                // Bounding Box
                val boundingBoxOverlay = findViewById<BoundingBoxOverlay>(R.id.bbox_overlay)
                // The overlay is configured on the main thread because these are view calls.
                withContext(Dispatchers.Main) {
                    boundingBoxOverlay.setCameraFacing(lensFacing)
                    boundingBoxOverlay.setWillNotDraw(false)
                    boundingBoxOverlay.setZOrderOnTop(true)
                }

                // Load FaceNetModel using coroutines
                val faceNetModel = loadFaceNetModelAsync(model, useCosine, useL2)

                // Initialize FrameAnalyser instance
                frameAnalyser = FrameAnalyser(
                    this@FaceCameraXActivity,
                    boundingBoxOverlay,
                    faceNetModel)

                //FileReader Instance
                fileReader = FileReader(faceNetModel)

                // Start camera
                startCamera()
                // This block runs only after frameAnalyser and fileReader exist, which both
                // startFace and the capture button rely on.
                withContext(Dispatchers.Main) {
                    loadingDialog.dismiss()

                    // Melakukan Deteksi Wajah ketika proses loading selesai
                    val matrix: String? = intent.getStringExtra("extra_matrix")
                    val isReg = intent.getBooleanExtra("extra_register", false)
                    val peringatan = intent.getStringExtra("extra_peringatan")

                    // Drops empty items and trims the rest; for example "a| | b " splits into "a",
                    // "" and "b ", keeps "a" and "b ", and joins to "a| b".
                    val peringatanText = peringatan
                        ?.split("| ") // Pisahkan item berdasarkan "| "
                        ?.filter { it.isNotBlank() } // Hilangkan string kosong
                        ?.joinToString("| ") { it.trim() } // Bersihkan spasi di setiap item

                    // The result is null when the extra is absent; the dialog then gets a null
                    // adapter and shows no items.
                    val peringatanList = peringatanText?.split("| ")

                    // The matrix extra is passed as text, and startFace ignores it when isReg is
                    // true.
                    startFace(matrix.toString(), isReg)

                    // The warning dialog appears only in registration mode.
                    if(isReg){
                        val warningDialog =
                            AlertDialog.Builder(this@FaceCameraXActivity, R.style.CustomAlertDialog)
                                .create()

                        val inflater = layoutInflater
                        // Inflate the custom layout
                        val dialogView = inflater.inflate(R.layout.customviewdialog, null)

                        // Get the button from the custom layout
                        val dialogButton = dialogView.findViewById<TextView>(R.id.dialogDismiss_button)
                        val dialogListView = dialogView.findViewById<ListView>(R.id.listview_dialog)

                        // The list view replaces the plain message text, and the warning icon is
                        // shown instead.
                        dialogView.findViewById<TextView>(R.id.dialogMessage_textView).visibility = View.GONE
                        dialogView.findViewById<ImageView>(R.id.imageView_warning).visibility = View.VISIBLE

                        // One list row per cleaned warning item.
                        warningAdapter = if (peringatanList != null) {
                            WarningAdapter(this@FaceCameraXActivity, peringatanList)
                        } else {
                            null
                        }

                        dialogListView.adapter = warningAdapter

                        // The title is set to blue and labelled "Peringatan".
                        dialogView.findViewById<TextView>(R.id.dialogTitle_textView)
                            .setTextColor(Color.parseColor("#000BFF"))
                        dialogView.findViewById<TextView>(R.id.dialogTitle_textView).text = "Peringatan"


                        warningDialog.setView(dialogView)

                        // The custom button is the only way out, because touching outside is
                        // disabled below.
                        dialogButton.setOnClickListener {
                            warningDialog.dismiss()
                        }

                        // Set other properties for the built AlertDialog

                        warningDialog.setCanceledOnTouchOutside(false)
                        // Show the AlertDialog
                        warningDialog.show()
                    }

                    // Take Photos
                    // Pasang OnClickListener ke ImageButton
                    val imageButton: ImageButton = findViewById<ImageButton>(R.id.imageButton)
                    // Each tap starts a new capture; isReg decides whether the result is sent as a
                    // registration or checked against the match flags.
                    imageButton.setOnClickListener {
                        takePhoto(isReg)
                    }


                    // The activity finishes 100 000 ms (100 seconds) after loading completes,
                    // whether or not a photo was taken.
                    val handler = Handler()
                    handler.postDelayed({
                        // Close the activity
                        finish()
                    }, 100000)
                }
            }
    }

    /**
     * Parses the reference vector and registers it with FileReader under a single label, on a
     * background coroutine.
     */
    private fun startFace(matrix:String, isReg:Boolean) {

        val cameraImages = ArrayList<Pair<String, Bitmap>>()
        lifecycleScope.launch(Dispatchers.Default) {
            // In registration mode the reference is a fixed list of numbers held in this code;
            // otherwise it is the text passed from the extra_matrix extra.
            registeredMatrix = if(isReg){
                "-0.014483106322586536, 0.00790703296661377, 0.0009576407610438764, 0.013091939501464367, -0.0030928037595003843, -0.00014368603297043592, 0.07739580422639847, 0.05917256698012352, -0.15675923228263855, 0.13117355108261108, 0.01154237613081932, 0.0041719116270542145, 0.005439762491732836, 0.005866123363375664, -0.003389084944501519, -0.09412281215190887, -0.0004626415320672095, 0.0034823683090507984, 0.0045961663126945496, 0.0042013004422187805, 0.12146773189306259, 0.0041910926811397076, 0.001985288690775633, 0.0006237092311494052, 0.05187996104359627, -0.009824812412261963, -0.0007562532555311918, 0.03660783916711807, -0.026180552318692207, 0.08269231021404266, -0.007992962375283241, 0.3716837465763092, 0.2033950388431549, 0.004033761098980904, 0.1372726708650589, -0.07642610371112823, -0.20224232971668243, 0.02794501930475235, -0.004804042633622885, 0.264799028635025, -0.008212722837924957, -0.003142109839245677, -0.00455089844763279, 0.010296810418367386, -0.0030290777795016766, 0.01091222558170557, -0.2123037427663803, 0.036887332797050476, -0.0026737756561487913, 0.05412747338414192, 0.10595288872718811, -0.003494181437417865, -0.21634253859519958, -0.002117226365953684, 0.08186575770378113, 0.008125378750264645, -0.09633070975542068, -0.0017927053850144148, 0.025669900700449944, -0.005869124550372362, -0.03643203154206276, 0.007127030752599239, -0.011587669141590595, 0.0979837104678154, 0.003612148342654109, -0.15808862447738647, -0.0029931929893791676, -0.012998249381780624, 0.0014274991117417812, -0.0010488806292414665, 0.003604598343372345, -0.12040483951568604, 0.07116203010082245, 0.0008924157591536641, -0.10914900153875351, -0.0061291917227208614, 0.002048736670985818, 0.002108220709487796, -0.047541528940200806, 0.13862372934818268, 0.008562566712498665, 0.02895400859415531, 0.00011191137309651822, -0.05005650967359543, 0.21326738595962524, 0.00416486756876111, 0.005441790446639061, 0.11209284514188766, 0.10702959448099136, -0.15661577880382538, 0.07722201943397522, -0.005111846141517162, -0.010778776369988918, 0.005413222126662731, -0.12808343768119812, 0.11020337790250778, -0.09853584319353104, -0.09773179143667221, 0.004158178810030222, 0.04172448068857193, -0.0022614405024796724, 0.012763303704559803, -0.0020650888327509165, -0.0028808480128645897, -0.0036089138593524694, -0.0005280529148876667, -0.06694615632295609, 0.006814991123974323, 0.022720346227288246, 0.0019032685086131096, 0.10382261872291565, 0.0055489265359938145, 0.004346107132732868, 0.06578736007213593, 0.005717296618968248, 0.03187365457415581, -0.003170477459207177, -0.03926840424537659, 0.06913667917251587, 0.02445964142680168, 0.004774252884089947, -0.011165532283484936, 0.02633577212691307, 0.00460096588358283, -0.0024635260924696922, 0.009102724492549896, -0.00227951118722558, 0.003990631550550461, -0.017116397619247437, -0.13603085279464722, -0.001582080963999033, -0.006698447745293379, 0.007992560043931007, 0.09000280499458313, 0.08314374834299088, 0.0019502326613292098, 0.002440827898681164, -0.005652882624417543, -0.007343101315200329, -0.013337667100131512, -0.0008416559430770576, 0.0012375183869153261, -0.0017192787490785122, 0.003955597057938576, -0.004662283696234226, 0.07237916439771652, -0.0019752755761146545, 0.002887310925871134, 0.0014652442187070847, 0.0026122683193534613, 0.00014580905553884804, 0.05471695587038994, 0.10106629878282547, 0.0007686683675274253, 0.0007752294768579304, -0.00030433578649535775, 0.01002134196460247, -0.0186307393014431, 0.2537855803966522, -0.001187739660963416, -0.00397077202796936, -0.0007872843998484313, 0.005364733282476664, -0.003885223064571619, 0.005313727539032698, 0.009255918674170971, 0.0031320711132138968, 0.028387075290083885, 0.004547330550849438, -0.0028848235961049795, 0.0006588727701455355, -0.11627750098705292, 0.0008691014954820275, -0.12063533812761307, 0.08593598008155823, -0.000863291323184967, -0.11598116159439087, 0.04084279388189316, -0.004950145725160837, -0.0010004205396398902, -0.00869439635425806, -0.13752350211143494, 0.0010680750710889697, -0.005681667011231184, 0.029441669583320618, -0.04742139205336571, -0.01458640769124031, 0.004828921984881163, -0.008134044706821442, -0.09254685789346695, 0.0029335389845073223, -0.006798457819968462"
            }else{
                matrix
            }

            // Mengubah string menjadi array double
            val array = registeredMatrix.split(", ")
            val doubleArray = array.map { it.toDouble() }.toDoubleArray()

            // Each value is narrowed to Float, because registerFace takes a FloatArray.
            val floatArray = doubleArray.map { it.toFloat() }.toFloatArray()

            val listFloatArray = ArrayList<Pair<String, FloatArray>>()
            listFloatArray.add(Pair("Data 1", floatArray))
                // Only one face is registered, labelled "Data 1"; FileReader reports the result
                // through resultListener.
                fileReader.registerFace(listFloatArray[0].first, listFloatArray[0].second, resultListener)
            Log.d("IMAGEINI", cameraImages.toString())
        }
    }

    /**
     * Captures a photo to a new file, corrects its orientation from EXIF, computes an embedding
     * and either broadcasts it or shows an error.
     */
    private fun takePhoto(isReg:Boolean) {

        Log.d("PHOTOSAVED", "imageCapture")
        // Check if imageCapture is initialized
        val imageCapture = imageCapture ?: return
        Log.d("PHOTOSAVED", "imageCapture")
        val context = applicationContext
        // Used in onFinish to broadcast the photo path and embedding under this activity's tag.
        val reportChannel = ReportChannel(context)
        // Create a new file for storing the photo
        val photoFile = ImageUtils.createImageFile(application)

        // Configure output options and save callback
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // This dialog is dismissed on every path through onImageSaved: error, registration, match
        // and mismatch, and in onError when the capture fails.
        val progressDialog = ProgressDialog.show(this, "Proses", "Harap menunggu...", true)

        // Take the picture and save it using the configured options
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), object :
            ImageCapture.OnImageSavedCallback {
            // Runs on the main executor after the file is written, so the dialogs and finish can
            // be called directly.
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                val path = photoFile.absolutePath
                // Orientation handling: 90 and 270 are rotated by that angle, 180 is flipped, 0
                // gets a single flip with (true, false), and any other value leaves the file as
                // saved.
                val rotation = ImageUtils.getExifRotation(path)
                if(rotation != 0) {
                    if(rotation == 90) {
                        ImageUtils.rotateImage(photoFile, 90f)
                    }else if(rotation == 180){
                        ImageUtils.flipImage(photoFile, false, true)
                    }else if(rotation == 270){
                        ImageUtils.rotateImage(photoFile, 270f)
                        ImageUtils.flipImage(photoFile, true, false)
                        ImageUtils.flipImage(photoFile, true, false)
                    }
                }else{
                    ImageUtils.flipImage(photoFile, true, false)
                }


                // The file is decoded after the transformations, so the embedding is taken from
                // the corrected image.
                val bitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
                val embedding = fileReader.getEmbedding(bitmap)
                // An empty embedding is treated as no detected face, so nothing is sent and the
                // activity stays open for another try.
                if (embedding.isEmpty()) {
                    // If embeddingList is empty, show error dialog
                    ImageUtils.showErrorDialog(
                        this@FaceCameraXActivity,
                        "Wajah tidak terdeteksi. Silahkan coba lagi."
                    )
                    progressDialog.dismiss()
                } else {
                    // If embeddingList is not empty, scale the photo and send the report
                    Log.d("embedding", "onImageSaved: $embedding")
                    // The report carries two entries: "foto" holds the file path and "matrix"
                    // holds the embedding as text.
                    val map = HashMap<String, String>()
                    map["foto"] = photoFile.absolutePath
                    map["matrix"] = embedding.toString()
                    if(isReg){
                        // In registration mode the photo is scaled with 500 and the broadcast is
                        // sent without any match check; the broadcast and finish happen only in
                        // onFinish, after scaling.
                        ImageUtils.scaleImage(
                            photoFile, 500,
                            object : ProcessListener {
                                override fun onStart() {
                                }

                                override fun onFinish() {
                                    reportChannel.sendReportBroadcast(applicationContext, tag, map)
                                    this@FaceCameraXActivity.finish()
                                    progressDialog.dismiss()
                                }
                            })
                    }else{
                        // For verification, both broadcast flags must be true at the moment the
                        // photo is saved; otherwise an error is shown and no report is sent.
                        if(isMatched && isBound){
                            ImageUtils.scaleImage(
                                photoFile, 500,
                                object : ProcessListener {
                                    override fun onStart() {
                                    }

                                    override fun onFinish() {
                                        // Same steps as the registration path: broadcast, finish,
                                        // then dismiss the dialog.
                                        reportChannel.sendReportBroadcast(applicationContext, tag, map)
                                        this@FaceCameraXActivity.finish()
                                        progressDialog.dismiss()
                                    }
                                })
                        }else{
                            ImageUtils.showErrorDialog(
                                this@FaceCameraXActivity,
                                "Data wajah tidak sesuai saat registrasi wajah"
                            )
                            progressDialog.dismiss()
                        }
                    }
                }
            }

            // When capture fails, no file is processed; the user sees a toast and can tap again.
            override fun onError(exc: ImageCaptureException) {
                // Handle image capture error here
                Toast.makeText(this@FaceCameraXActivity, "Gagal mengambil gambar.", Toast.LENGTH_SHORT).show()
                progressDialog.dismiss()
                Log.d("PHOTOSAVED", "gagal")
            }
        })
    }
}
