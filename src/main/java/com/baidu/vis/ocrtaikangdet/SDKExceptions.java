/*
 * Groups the SDK's marker exception types, none of which has fields or a message, so failures are
 * told apart by type alone.
 */
package com.baidu.vis.ocrtaikangdet;

public class SDKExceptions {
    /**
     * The types that extend Throwable rather than Exception are still checked, so callers must
     * catch or declare them.
     */
    public static class LoadNativeLibraryError extends Throwable {}
    public static class LoadLicenseLibraryError extends Throwable {}
    public static class NotInit extends Throwable {}
    public static class NoSDCardPermissionException extends Exception {}
    public static class PathNotExist extends Throwable {}
    public static class MissingModleFileInAssetFolderException extends Exception {}
    public static class NV21BytesLengthNotMatchException extends Exception {}
    public static class IlleagleCpuArchException extends Exception {}
    public static class IlleagleLicenseException extends Exception {}
    public static class ModelInitErrorException extends Exception {}

}
