package com.im360.catalog;

import com.im360.event.EventDispatcher;
import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

import java.util.Vector;

/**
 * The Catalog contains information about channels, packages, and video installed/installing on the device.
 *
 * To get information about installed packages, videos, and channels, access the catalog, and use the appropriate get functions.
 */
public class Catalog extends EventDispatcher {
    // singleton
    private static Catalog _instance;

    /**
     * Enumeration of all possible response codes
     */
    public enum ResultCode {
        /**
         * The operation was successful
         */
        SUCCESS,

        /**
         * The operation failed because the package or video is already installed
         */
        ERROR_ALREADY_INSTALLED,

        /**
         * The operation failed because the license is invalid or expired
         */
        ERROR_INVALID_LICENSE,

        /**
         * The package is encrypted or corrupted
         */
        ERROR_INVALID_PACKAGE,

        /**
         * The package specified is not installed
         */
        ERROR_PACKAGE_NOT_FOUND,

        /**
         * The package or zip source was not found (or was unreadable)
         */
        ERROR_SOURCE_NOT_FOUND,

        /**
         * The channel or video specified was not found
         */
        ERROR_ENTITY_NOT_FOUND,

        /**
         * The entity specified is invalid or incomplete
         */
        ERROR_INVALID_ENTITY,

        /**
         * Generic unspecified failure
         */
        ERROR_FAILED,

        /**
         * An unknown result code
         */
        CODE_UNKNOWN,
    }

    /**
     * Gets the singleton instance.
     * Use the returned object to access catalog related functions.
     * @return the {@code Catalog} instance
     */
    public synchronized static Catalog instance() {
        if (_instance == null) _instance = new Catalog();
        return _instance;
    }

    /**
     * Private constructor used internally to instantiate a catalog object
     */
    private Catalog() {
        // Passing 0 with takeOwnership true skips the dispatcher's jniInit for the placeholder
        // handle. The real handle is then assigned and initialised here.
        super(0L, true);
        _handle = jniGetHandle();
        _myHandle = true;
        jniInit(_handle);
    }

    @Override
    public long getNativeHandle() {
        return _handle;
    }

    /**
     * Releases the resources allocated for the underlying Catalog object.
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        if (_handle > 0L) {
            if (_myHandle) jniDestroy(_handle);
        }
        super.finalize();
    }

    /**
     * Cancels an in-progress installation.
     * @param channelName the name of the channel to cancel installation of
     * @return the native result code
     */
    public int cancelInstall(String channelName) {
        return jniCancelInstall(_handle, channelName);
    }

    /**
     * Maps the native integer codes 0 to 8 in declaration order onto ResultCode. Any other value,
     * including a negative one, becomes CODE_UNKNOWN. For example, 5 maps to
     * ERROR_SOURCE_NOT_FOUND.
     */
    private ResultCode toResultCode(int result) {
        ResultCode code = ResultCode.CODE_UNKNOWN;

        switch (result) {
            case 0:
                code = ResultCode.SUCCESS;
                break;
            case 1:
                code = ResultCode.ERROR_ALREADY_INSTALLED;
                break;
            case 2:
                code = ResultCode.ERROR_INVALID_LICENSE;
                break;
            case 3:
                code = ResultCode.ERROR_INVALID_PACKAGE;
                break;
            case 4:
                code = ResultCode.ERROR_PACKAGE_NOT_FOUND;
                break;
            case 5:
                code = ResultCode.ERROR_SOURCE_NOT_FOUND;
                break;
            case 6:
                code = ResultCode.ERROR_ENTITY_NOT_FOUND;
                break;
            case 7:
                code = ResultCode.ERROR_INVALID_ENTITY;
                break;
            case 8:
                code = ResultCode.ERROR_FAILED;
                break;
        }

        return code;
    }

    /**
     * Installs a new channel (or overwrites existing channel with same name)
     * @param channel the entity to install
     * @return the result of the operation
     */
    public ResultCode installChannel(ChannelEntity channel) {
        // A null entity is rejected in Java with ERROR_INVALID_ENTITY and never reaches native
        // code.
        if (channel != null) {
            return toResultCode(jniInstallChannel(_handle, channel.getNativeHandle()));
        } else {
            return ResultCode.ERROR_INVALID_ENTITY;
        }
    }

    /**
     * Gets an installed channel
     * @param channelId the id of the channel to get
     * @param childDepth number of levels down the channel tree to include
     * @param packageDepth number of levels down the package tree to include
     * @param videoDepth number of levels down the video tree to include
     * @return a deep copy of the specified channel as a ChannelEntity, or null if the channel could not be found
     */
    public ChannelEntity getChannel(long channelId, int childDepth, int packageDepth, int videoDepth) {
        long handle = jniGetChannel(_handle, channelId, childDepth, packageDepth, videoDepth);
        // A native handle of 0 means the channel was not found. Any other handle is wrapped with
        // ownership, so the wrapper's finalizer releases it.
        return (handle == 0) ? null : new ChannelEntity(handle, true);
    }

    /**
     * Installs a package
     * @param source the source of the zip file for the package.
     * This method supports paths and URLs on the filesystem
     * @param pkg the package to install (ownership is transferred)
     * @return the result of the operation
     */
    public ResultCode installPackage(String source, PackageEntity pkg) {
        // Ownership of the package passes to native code per the documented contract, so the
        // wrapper gives it up and its finalizer leaves the package alone.
        if (pkg != null) {
            pkg.releaseOwnership();
            return toResultCode(jniInstallPackage(_handle, source, pkg.getNativeHandle()));
        } else {
            return ResultCode.ERROR_INVALID_ENTITY;
        }
    }

    /**
     * Deletes an installed package
     * @param packageId the ID of the package to delete
     * @return the result of the operation: either
     * {@link ResultCode#SUCCESS}, {@link ResultCode#ERROR_PACKAGE_NOT_FOUND} or {@link ResultCode#ERROR_FAILED}
     */
    public ResultCode deletePackage(long packageId) {
        return toResultCode(jniDeletePackage(_handle, packageId));
    }

    /**
     * Deletes all packages in a channel
     * @param channel the entity whose packages will be deleted
     * @return the result of the operation
     */
    public ResultCode deletePackagesInChannel(ChannelEntity channel) {
        if (channel != null) {
            return toResultCode(jniDeletePackagesInChannel(_handle, channel.getNativeHandle()));
        } else {
            return ResultCode.ERROR_INVALID_ENTITY;
        }
    }

    /**
     * Checks whether a package is installed
     * @param packageId the ID of the package to check
     * @return true if and only if a package with the given id is installed
     */
    public boolean isPackageInstalled(long packageId) {
        return jniIsPackageInstalled(_handle, packageId);
    }

    /**
     * Gets an installed package
     * @param packageId the ID of the package to get
     * @return a PackageEntity (deep) copy of the specified package, or null if the package could not be found.
     * Note that the copy will not contain any video or channel entities, only their corresponding IDs.
     * @see #getChannelPackages(long) to get a channel's packages
     * @see #getPackageChannels(long, boolean) to get a package's channels
     */
    public PackageEntity getPackage(long packageId) {
        long handle = jniGetPackage(_handle, packageId);
        return (handle == 0) ? null : new PackageEntity(handle, true);
    }

    /**
     * Gets an installed package's channels
     * @param packageId the ID of the package to get
     * @param getParentChannels should parent channels be included
     * @return a vector of ChannelEntity copies of all the eligible channels in which the package belongs,
     * or null if the package is not found.
     * Note that the package will not be included in the channel(s).
     * @see #getPackage(long) to get a package by its ID
     * @see #getChannelPackages(long) to get a channel's packages
     */
    public Vector<ChannelEntity> getPackageChannels(long packageId, boolean getParentChannels) {
        // An empty native array yields null rather than an empty vector, so callers must check for
        // null.
        long[] handles = jniGetPackageChannels(_handle, packageId, getParentChannels);
        Vector<ChannelEntity> channels = null;
        if (handles.length != 0) {
            channels = new Vector<ChannelEntity>();
            for (int i = 0; i < handles.length; i++) {
                // Unlike the other list getters, these channel wrappers are not given
                // takeOwnership().
                ChannelEntity channel = new ChannelEntity(handles[i], true);
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Gets all the installed packages
     * @return a vector of PackageEntity copies of all packages, or null if no packages are installed.
     * Note that the copy will not contain any video or channel entities, only their corresponding IDs.
     * @see #getPackage(long) to get a package by its ID
     */
    public Vector<PackageEntity> getPackages() {
        long[] handles = jniGetPackages(_handle);
        Vector<PackageEntity> packages = null;
        if (handles.length != 0) {
            packages = new Vector<PackageEntity>();
            for (int i = 0; i < handles.length; i++) {
                PackageEntity pkg = new PackageEntity(handles[i], true);
                // takeOwnership() is called in addition to the constructor flag, so each returned
                // package owns its native copy.
                pkg.takeOwnership();
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Gets an installed channel's contained packages
     * @param channelId the ID of the channel whose packages will be fetched
     * @return a vector of the channel packages or null if none are found
     */
    public Vector<PackageEntity> getChannelPackages(long channelId) {
        // An empty result, whether from an unknown channel or from a channel with no packages,
        // gives null in both cases.
        long[] handles = jniGetChannelPackages(_handle, channelId);
        Vector<PackageEntity> packages = null;
        if (handles.length != 0) {
            packages = new Vector<PackageEntity>();
            for (int i = 0; i < handles.length; i++) {
                PackageEntity pkg = new PackageEntity(handles[i], true);
                pkg.takeOwnership();
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Gets the number of installed packages on the device
     * @return the installed package count
     */
    public long getInstalledPackageCount() {
        return jniGetInstalledPackageCount(_handle);
    }

    // video methods

    /**
     * Installs a video
     * @param source the source of the zip file for the video.
     * This method supports paths and URLs on the filesystem
     * @param video the video to install (ownership is transferred)
     * @return the result of the operation
     */
    public ResultCode installVideo(String source, VideoEntity video) {
        if (video != null) {
            return toResultCode(jniInstallVideo(_handle, source, video.getNativeHandle()));
        } else {
            return ResultCode.ERROR_INVALID_ENTITY;
        }
    }

    /**
     * Deletes an installed video
     * @param videoHandle the ID of the video to delete
     * @return the result of the operation: either {@link ResultCode#SUCCESS},
     * {@link ResultCode#ERROR_ENTITY_NOT_FOUND}, or {@link ResultCode#ERROR_FAILED}
     */
    public ResultCode deleteVideo(long videoHandle) {
        // The parameter is passed to native code as a video ID, despite its name.
        return toResultCode(jniDeleteVideo(_handle, videoHandle));
    }

    /**
     * Deletes all videos belonging to a channel
     * @param channel the entity whose videos will be deleted
     * @return the result of the operation
     */
    public ResultCode deleteVideosInChannel(ChannelEntity channel) {
        if (channel != null) {
            return toResultCode(jniDeleteVideosInChannel(_handle, channel.getNativeHandle()));
        } else {
            return ResultCode.ERROR_INVALID_ENTITY;
        }
    }

    /**
     * Checks whether a video is installed
     * @param videoId the ID of the video to check
     * @return true if and only if a video with the given id is installed
     */
    public boolean isVideoInstalled(long videoId) {
        return jniIsVideoInstalled(_handle, videoId);
    }

    /**
     * Gets an installed video
     * @param videoId the ID of the video to get
     * @return a VideoEntity (deep) copy of the specified video, or null if the video could not be found.
     * Note that the copy will not contain any package or channel entities, only their corresponding IDs.
     * @see #getVideoChannels(long, boolean) to get a video's channels
     * @see #getPackage(long) to get a package by its ID
     */
    public VideoEntity getVideo(long videoId) {
        long handle = jniGetVideo(_handle, videoId);
        return (handle == 0) ? null : new VideoEntity(handle, true);
    }

    /**
     * Gets an installed video's channels
     * @param videoId the ID of the video to get
     * @param includeParentChannels should parent channels be included
     * @return a vector of ChannelEntity (deep) copies of the channels the video belongs to, or null if the video is not found.
     * @see #getVideo(long) to get a video by its ID
     * @see #getChannelVideos(long) to get a channel's videos
     */
    public Vector<ChannelEntity> getVideoChannels(long videoId, boolean includeParentChannels) {
        long[] handles = jniGetVideoChannels(_handle, videoId, includeParentChannels);
        Vector<ChannelEntity> channels = null;
        if (handles.length != 0) {
            channels = new Vector<ChannelEntity>();
            for (int i = 0; i < handles.length; i++) {
                ChannelEntity channel = new ChannelEntity(handles[i], true);
                // Each channel copy takes ownership, so it is released when the wrapper is
                // finalized.
                channel.takeOwnership();
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Gets vector of all the installed videos
     * @return a vector of VideoEntity (deep) copies of all installed videos, or null if no videos are installed
     * @see #getVideo(long) to get a video by its ID
     */
    public Vector<VideoEntity> getVideos() {
        long[] handles = jniGetVideos(_handle);
        Vector<VideoEntity> videos = null;
        if (handles.length != 0) {
            videos = new Vector<VideoEntity>();
            for (int i = 0; i < handles.length; i++) {
                // Every video copy is wrapped and owned by the returned vector's elements.
                VideoEntity video = new VideoEntity(handles[i], true);
                video.takeOwnership();
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Gets an installed channel's contained videos
     * @param channelId the ID of the channel to get
     * @return a vector of VideoEntity (deep) copies of the channel videos,
     * or null if the channel is not found.
     * Note that the returned videos will not contain channel entities, only their corresponding IDs.
     * @see #getVideo(long) to get a video by its ID
     * @see #getVideoChannels(long, boolean) to get a video's channels
     */
    public Vector<VideoEntity> getChannelVideos(long channelId) {
        // As with the other list getters, null means that no handles came back.
        long[] handles = jniGetChannelVideos(_handle, channelId);
        Vector<VideoEntity> videos = null;
        if (handles.length != 0) {
            videos = new Vector<VideoEntity>();
            for (int i = 0; i < handles.length; i++) {
                VideoEntity video = new VideoEntity(handles[i], true);
                video.takeOwnership();
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * Gets number of installed videos on the device
     * @return the installed video count
     */
    public long getInstalledVideoCount() {
        return jniGetInstalledVideoCount(_handle);
    }

    private native long jniGetHandle();
    private native void jniInit(long handle);
    private native void jniDestroy(long handle);

    private native int jniCancelInstall(long handle, String channelName);

    private native int jniInstallChannel(long handle, long channelHandle);
    private native long jniGetChannel(long handle, long channelId, int childDepth, int packageDepth, int videoDepth);

    private native int jniInstallPackage(long handle, String source, long packageHandle);
    private native int jniDeletePackage(long handle, long packageId);
    private native int jniDeletePackagesInChannel(long handle, long channelHandle);
    private native boolean jniIsPackageInstalled(long handle, long packageId);
    private native long jniGetPackage(long handle, long packageId);
    private native long[] jniGetPackageChannels(long handle, long packageId, boolean includeParentChannels);
    private native long[] jniGetPackages(long handle);
    private native long[] jniGetChannelPackages(long handle, long channelId);
    private native long jniGetInstalledPackageCount(long handle);

    private native int jniInstallVideo(long handle, String source, long videoHandle);
    private native int jniDeleteVideo(long handle, long videoId);
    private native int jniDeleteVideosInChannel(long handle, long channelHandle);
    private native boolean jniIsVideoInstalled(long handle, long videoId);
    private native long jniGetVideo(long handle, long videoId);
    private native long[] jniGetVideoChannels(long handle, long videoId, boolean includeParentChannels);
    private native long[] jniGetVideos(long handle);
    private native long[] jniGetChannelVideos(long handle, long channelId);
    private native long jniGetInstalledVideoCount(long handle);
}
