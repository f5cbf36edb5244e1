/*
 * Stand-in for the linphone SDK's native library (liblinphone.so): empty. The app's Application
 * class calls System.loadLibrary("linphone"); the build compiles this file into
 * target/native/liblinphone.so, which tests and the start command put on java.library.path.
 * All the SDK's work is done by the Java stand-in in stubs/java/org/linphone.
 */
