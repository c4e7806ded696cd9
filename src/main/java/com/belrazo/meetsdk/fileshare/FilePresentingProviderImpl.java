/*
 * Connects the meeting SDK's file-presenting API to a live binder session. Each share call first
 * checks componentValid, then creates or uploads a file through a file import interactor or a raw
 * CREATE_FILE request. It then makes this client presenter and switches the session to the file's
 * first page. When a new file has no first page yet, either the callback is parked in
 * pendingCallbacks or awaitingConversion is set, and onPageCreated, driven by the session
 * interactor's page events, resumes the share. Remote share events subscribed in init update
 * sharingStarted, the tool provider and the laser pointer on the sharing fragment. joinShare is
 * the only place componentValid becomes true; resetSharingState and cleanup set it back to false.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider.MxAnnotationType;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays four roles at once: it receives file and page events from the session interactor, serves
 * the public and internal presenting APIs, acts as a session component with init and cleanup, and
 * receives UI events from the SharingPageFragment it attaches itself to.
 */
public class FilePresentingProviderImpl implements LiveSessionInteractor.OnFilePageEventListener, MxFilePresentingProvider, MxComponent, OnSharingViewEventListener {
    private static final String logTag = FilePresentingProviderImpl.class.getSimpleName();


    /**
     * Application context kept from construction; no code in this class reads it afterwards.
     */
    private Context appContext;
    /**
     * Sends raw JSON requests for whiteboard creation and for laser pointer moves and clears;
     * cleanup sets it to null.
     */
    private MxBinderSdk binderSdk;
    /**
     * Source of binder id, pages, presenter state and page switching; almost every operation goes
     * through it, and cleanup sets it to null.
     */
    private LiveSessionInteractor sessionInteractor;
    /**
     * Created lazily by init and torn down by cleanup; it delivers the remote page-switch, stop
     * and laser events.
     */
    private LiveSessionEvents sessionEvents;

    /**
     * Set to true on the first remote page-switch event and back to false by resetSharingState and
     * cleanup; isSharingStarted reports it.
     */
    private boolean sharingStarted;
    /**
     * Public listener given to joinShare; it is told when a remote stop-sharing event arrives.
     */
    private FilePresentingProvider.OnFilePresentingEventListener filePresentingListener;

    /**
     * Fragment showing the shared page. It is stored only by onSharingFragmentCreated and dropped
     * by releaseSharingFragment, so it stays null between createFilePresentingFragment and the
     * creation callback.
     */
    private SharingPageFragment sharingFragment;

    /**
     * Receives the fragment UI events this class forwards, such as picking an image or showing the
     * select context menu, plus page-switch notices.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalListener;
    /**
     * One-shot listener: both resetSharingState and notifyFilePresentingStopped call it once and
     * then clear it, so a second stop goes unreported until it is set again.
     */
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;

    /**
     * Created on the first getToolProvider call while the component is valid; its undo/redo state
     * is fed back from the fragment.
     */
    private MxAnnotationToolProvider toolProvider;
    /**
     * Created lazily by whichever import path runs first and bound to the session binder id, then
     * reused by upload, web, url, video and location sharing.
     */
    private FileImportInteractor fileImportInteractor;

    /**
     * Read only by getSharingPage, which prefers its last entry; it is cast to BinderPage there,
     * so any entry must be a page.
     */
    private List<EntityBase> sharedEntities;

    /**
     * Last file produced by the whiteboard, web note, url, video or location paths; addFile does
     * not set it. onPageCreated compares against it to finish a pending conversion.
     */
    private BinderFile currentFile;
    /**
     * True while currentFile was created without a first page; onPageCreated clears it once it
     * shares that file's first page.
     */
    private boolean awaitingConversion;
    /**
     * True while shareBinderFiles copies files; a page-created event seen during that window is
     * shared directly.
     */
    private boolean copyingBinderFiles = false;
    /**
     * Callbacks of files that came back without a first page, keyed by file; only addWhiteBoard
     * and addFile add entries, and onPageCreated resolves and removes them.
     */
    private Map<BinderFile, ApiCallback<Void>> pendingCallbacks;
    /**
     * Set by shareDesktopFiles and consumed by the next onPageCreated that matches no earlier
     * branch.
     */
    private boolean desktopSharePending = false;

    /**
     * Gate for every share, quit and tool call: false fails them with error 260 (or a null
     * return), true only after joinShare.
     */
    private boolean componentValid;
    /**
     * Time of the last laser request sent, used for throttling. Because it starts at construction
     * time, moves in the first 200 ms after construction are dropped as well.
     */
    private long lastLaserSendTime;


    /**
     * Registers for file and page events straight away but does not subscribe to share events;
     * init does that. init and most share methods read the binder id from sessionInteractor, so
     * they need a non-null one.
     */
    public FilePresentingProviderImpl(Context appContext, MxBinderSdk isdk, LiveSessionInteractor sessionInteractor) {
        sharedEntities = new ArrayList();
        this.componentValid = false;
        this.pendingCallbacks = new HashMap();

        MxLogger.w(logTag, "FilePresentingProviderImpl");
        this.binderSdk = isdk;
        this.appContext = appContext;
        this.sessionInteractor = sessionInteractor;
        // With no interactor there is nothing to register with, so page events never reach this
        // instance.
        if(this.sessionInteractor != null) {
            this.sessionInteractor.addOnFilePageEventListener(this);
        }

        this.lastLaserSendTime = System.currentTimeMillis();
    }

    @Override
    public void init() {
        MxLogger.w(logTag, "init");
        this.postLogToServer("init");
        if(this.sessionEvents == null) {
            this.sessionEvents = new LiveSessionEvents(this.binderSdk, this.sessionInteractor.getBinderId());
            this.sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    MxLogger.d(logTag, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    postLogToServer("onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    if(!sharingStarted) {
                        sharingStarted = true;
                    }

                    if(internalListener != null) {
                        internalListener.onSharingPageSwitched();
                    }

                    if(toolProvider != null) {
                        MxLogger.d(logTag, "onPageSharingSwitched reset tool type");
                        toolProvider.setAnnotationType(MxAnnotationType.None);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    postLogToServer("onPageSharingStopped ");
                    resetSharingState();
                    if(filePresentingListener != null) {
                        filePresentingListener.onFilePresentingStopped(FilePresentingProviderImpl.this);
                    }
                }

                @Override
                public void onLaserPointerCleared(String pageId) {
                    postLogToServer("onLaserPointerCleared pageId= " + pageId);
                    if(sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if(page == null) {
                            MxLogger.e(logTag, "onLaserPointerCleared no this page pageId=" + pageId);
                            return;
                        }

                        sharingFragment.clearLaserPointer(page);
                    }
                }

                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {
                    if(sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if(page == null) {
                            MxLogger.e(logTag, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }

                        sharingFragment.moveLaserPointerTo(page, px, py);
                    }
                }
            });
            // Subscribing after the callback is installed means every delivered event already
            // finds its handler.
            this.sessionEvents.subscribeEvents();
        }
    }

    /**
     * Shared by the remote stop event and the quit paths. It clears only the flags and the
     * lifecycle listener; the fragment, tool provider and pending callbacks stay as they are.
     */
    private void resetSharingState() {
        this.sharingStarted = false;
        this.componentValid = false;
        if(this.lifecycleListener != null) {
            this.lifecycleListener.onFilePresentingStopped();
            this.lifecycleListener = null;
        }
    }

    @Override
    public void cleanup() {
        MxLogger.w(logTag, "cleanup");
        this.postLogToServer("cleanup");

        this.sharingStarted = false;
        this.componentValid = false;
        if(this.sessionEvents != null) {
            // cleanup on the events object comes before the reference is dropped, so its
            // subscription does not outlive this component.
            this.sessionEvents.cleanup();
            this.sessionEvents = null;
        }

        if(this.sessionInteractor != null) {
            this.sessionInteractor.removeOnFilePageEventListener(this);
        }

        if(this.toolProvider != null) {
            this.toolProvider.cleanup();
            this.toolProvider = null;
        }

        if(this.fileImportInteractor != null) {
            this.fileImportInteractor = null;
        }

        if(this.pendingCallbacks != null) {
            this.pendingCallbacks.clear();
            this.pendingCallbacks = null;
        }

        this.awaitingConversion = false;
        this.copyingBinderFiles = false;
        this.desktopSharePending = false;
        this.sharingStarted = false;
        this.currentFile = null;
        // Runs while the fragment reference still exists so doneAnnotation and the listener detach
        // reach it.
        this.releaseSharingFragment();
        this.sessionInteractor = null;
        this.binderSdk = null;
    }

    @Override
    public void postLogToServer(String log) {
        if(this.sessionInteractor != null) {
            this.sessionInteractor.postServerLog("FilePresentingProviderImpl", log);
        } else {
            MxLogger.w("FilePresentingProviderImpl", log);
        }

    }

    @Override
    public void setOnIFilePresentingEventListener(MxFilePresentingProvider.OnInternalFilePresentingEventListener listener) {
        MxLogger.d(logTag, "setOnIFilePresentingEventListener");
        this.internalListener = listener;
    }

    @Override
    public void shareExistedFile(final ApiCallback<Void> callback) {
        this.postLogToServer("shareExistedFile");
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            MxLogger.d(logTag, "share existed file!");
            int allPagesCount = sessionInteractor.getAllPages().size();
            if(allPagesCount > 0) {
                BinderPage curPage = (BinderPage) sessionInteractor.getAllPages().get(allPagesCount - 1);
                this.startShareWithPage(curPage, callback);
            } else {
                MxLogger.e(logTag, "share existed file faild for no sharing page found!");
                if(callback != null) {
                    callback.onFailed(SessionErrorImp.getError(784));
                }
            }
        }
    }

    @Override
    public void shareDesktopFiles() {
        this.desktopSharePending = true;
        this.postLogToServer("shareDesktopFiles");
    }

    @Override
    public void addWhiteBoard(long width, long height, ApiCallback<Void> callback) {
        MxLogger.w(logTag, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + callback);
        this.postLogToServer("addWhiteBoard width=" + width + " height=" + height);
        if (!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            this.createWhiteBoard(width, height, null, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    // Recorded so onPageCreated can clear awaitingConversion once this file's page
                    // is shared.
                    currentFile = result;
                    if(result.getFirstPage() != null) {
                        startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        awaitingConversion = true;
                        MxLogger.w(logTag, "shareWhiteBoard file is converting, waiting for callback!");
                        // The caller's callback is answered later, by onPageCreated, with the
                        // result of sharing the file's page.
                        pendingCallbacks.put(result, callback);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Tells the lifecycle listener that presenting stopped, without touching
                    // componentValid or sharingStarted.
                    notifyFilePresentingStopped();
                    if(callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                    } else {
                        MxLogger.e(logTag, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMsg);
                    }

                }
            });
        }
    }

    @Override
    public void shareWhiteBoard(long width, long height, String fileName, ApiCallback<Void> callback) {
        this.postLogToServer("shareWhiteBoard width=" + width + " height=" + height);
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            MxLogger.w(logTag, "shareWhiteBoardWithFileName size=(" + width + ":" + height + " callback=" + callback + " fileName=" + fileName);
            this.createWhiteBoard(width, height, fileName, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    MxLogger.d(logTag, "create white board successfully!");
                    currentFile = result;
                    if(result.getFirstPage() != null) {
                        startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        awaitingConversion = true;
                        MxLogger.w(logTag, "shareWhiteBoard file is converting, waiting for callback!");
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Unlike addWhiteBoard, the error is logged even when a callback is present.
                    notifyFilePresentingStopped();
                    if(callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                    }

                    MxLogger.e(logTag, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMsg);
                }
            });
        }
    }

    @Override
    public void addFile(final String filePath, final ApiCallback<Void> callback) {
        this.postLogToServer("addFile filePath=" + filePath);
        MxLogger.w(logTag, "shareFile filePath=" + filePath + " callback=" + callback);
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            if(TextUtils.isEmpty(filePath)) {
                if(callback != null) {
                    callback.onFailed(SessionErrorImp.getError(2, "Invalid FilePath!"));
                }

                MxLogger.e(logTag, "Empty file path");
            } else {
                this.uploadFile(filePath, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        MxLogger.d(FilePresentingProviderImpl.logTag, "add file - uploadfile complete and file is " + result);
                        // The import interactor can complete with no file, which is reported as an
                        // upload failure rather than passed to startShareWithPage.
                        if (result == null) {
                            if(callback != null) {
                                callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            }

                            MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to upload file and filepath is " + filePath);
                        } else if(result.getFirstPage() != null) {
                            FilePresentingProviderImpl.this.startShareWithPage(result.getFirstPage(), callback);
                        } else {
                            MxLogger.w(FilePresentingProviderImpl.logTag, "shareFile file is Converting");
                            // Resolved by onPageCreated when a page belonging to this file is
                            // created.
                            FilePresentingProviderImpl.this.pendingCallbacks.put(result, callback);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                        }

                        MxLogger.e(FilePresentingProviderImpl.logTag, "add file - failed to upload file and error code is " + errorCode + ", error message is " + errorMsg);
                    }
                });
            }
        }
    }

    @Override
    public void shareBinderFiles(String binderId, List<BinderFile> files, final ApiCallback<Void> callback) {
        this.postLogToServer("shareBinderFiles binderId=" + binderId);
        if(callback == null) {
            MxLogger.e(logTag, "shareBinderFiles  callback is null!");
        } else if(!this.componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            MxLogger.e(logTag, "Component invalid already");
        } else if(files != null && files.size() != 0) {
            MxLogger.d(logTag, "share binder files begin and binder id is " + binderId);
            // Raised before the copy starts so page events produced by the copy can trigger
            // sharing in onPageCreated.
            this.copyingBinderFiles = true;
            // A separate interactor bound to the source binder id; it copies into the session's
            // user binder.
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(binderId);
            interactor.init(binder, null);
            interactor.copyFiles(files, this.sessionInteractor.getUserBinder(), null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "share binder files - copy files successfully!");
                    // Cleared on completion as well, so page events after the copy finishes no
                    // longer start a share.
                    FilePresentingProviderImpl.this.copyingBinderFiles = false;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "share binder files failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                    FilePresentingProviderImpl.this.copyingBinderFiles = false;
                }
            });
        } else {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid BinderFile!"));
            MxLogger.e(logTag, "shareBinderFiles  no files!");
        }

    }

    @Override
    public void shareWebNote(String filePath, String fileName, final ApiCallback<Void> callback) {
        this.postLogToServer("shareWebNote filePath=" + filePath + " fileName=" + fileName);
        if(callback == null) {
            MxLogger.e(logTag, "shareWebNote  callback is null!");
        } else if(!this.componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            MxLogger.e(logTag, "Component invalid already");
        } else if(TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            MxLogger.e(logTag, "shareWebNote  no file!");
        } else {
            MxLogger.d(logTag, "share web note begin and file path is " + filePath + ", file name is " + fileName);
            // Lazily created and bound to the session binder; later import calls reuse the same
            // instance.
            if(this.fileImportInteractor == null) {
                this.fileImportInteractor = new FileImportInteractorImpl();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(this.sessionInteractor.getBinderId());
                this.fileImportInteractor.init(binderObject);
            }

            // Width and height are passed as 0 for a web note.
            this.fileImportInteractor.createWebFile(null, filePath, fileName, 0, 0, null, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "share web note - create web file complete and file is " + result);
                    FilePresentingProviderImpl.this.currentFile = result;
                    // currentFile has already been overwritten, with null in this case, before the
                    // result is checked.
                    if (result == null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    } else if(result.getFirstPage() != null) {
                        FilePresentingProviderImpl.this.startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        FilePresentingProviderImpl.this.awaitingConversion = true;
                        callback.onCompleted(null);
                        MxLogger.w(FilePresentingProviderImpl.logTag, "shareFile file is Converting");
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "share web note - create web file failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        }
    }

    @Override
    public void shareUrlFile(String filePath, String fileName, final ApiCallback<Void> callback) {
        if(callback == null) {
            MxLogger.e(logTag, "shareUrlFile  callback is null!");
        } else if(!this.componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            MxLogger.e(logTag, "Component invalid already");
        } else if(TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            MxLogger.e(logTag, "shareUrlFile  no file!");
        } else {
            MxLogger.d(logTag, "share url file begin and file path is " + filePath + ", file name is " + fileName);
            if(this.fileImportInteractor == null) {
                this.fileImportInteractor = new FileImportInteractorImpl();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(this.sessionInteractor.getBinderId());
                this.fileImportInteractor.init(binderObject);
            }

            this.fileImportInteractor.createUrlFile(null, filePath, fileName, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "share url file - create url file complete and file is " + result);
                    FilePresentingProviderImpl.this.currentFile = result;
                    if (result == null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    } else if(result.getFirstPage() != null) {
                        FilePresentingProviderImpl.this.startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        // Success is reported before the file is actually shared; the later
                        // share's outcome is not reported.
                        FilePresentingProviderImpl.this.awaitingConversion = true;
                        callback.onCompleted(null);
                        MxLogger.w(FilePresentingProviderImpl.logTag, "shareFile file is Converting");
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "share url file - create url file failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        }
    }

    @Override
    public void shareVideoFile(String filePath, String fileName, long width, long height, String backgroupPath, String thumbnailPath, long length, final ApiCallback<Void> callback) {
        if(callback == null) {
            MxLogger.e(logTag, "shareVideoFile  callback is null!");
        } else if(!this.componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            MxLogger.e(logTag, "Component invalid already");
        } else if(TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            MxLogger.e(logTag, "shareVideoFile  no video file!");
        } else {
            MxLogger.d(logTag, "share video file and file path is " + filePath + ", name is " + fileName);
            if(this.fileImportInteractor == null) {
                this.fileImportInteractor = new FileImportInteractorImpl();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(this.sessionInteractor.getBinderId());
                this.fileImportInteractor.init(binderObject);
            }

            this.fileImportInteractor.createVideoFile(null, filePath, fileName, width, height, backgroupPath, thumbnailPath, length, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "share video file - create video file complete and file is " + result);
                    FilePresentingProviderImpl.this.currentFile = result;
                    if (result == null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    } else if(result.getFirstPage() != null) {
                        FilePresentingProviderImpl.this.startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        FilePresentingProviderImpl.this.awaitingConversion = true;
                        callback.onCompleted(null);
                        MxLogger.w(FilePresentingProviderImpl.logTag, "shareFile file is Converting");
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "create video file failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        }
    }

    @Override
    public void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath, final Map<String, String> tags, final ApiCallback<Void> callback) {
        if(callback == null) {
            MxLogger.e(logTag, "shareGeoLocation  callback is null!");
        } else if(!this.componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            MxLogger.e(logTag, "Component invalid already");
        } else if(TextUtils.isEmpty(path)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid file path!"));
            MxLogger.e(logTag, "shareGeoLocation  no file!");
        } else {
            MxLogger.d(logTag, "share Geo location begin and path is " + path + ", file name is " + fileName);
            if(this.fileImportInteractor == null) {
                this.fileImportInteractor = new FileImportInteractorImpl();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(this.sessionInteractor.getBinderId());
                this.fileImportInteractor.init(binderObject);
            }

            this.fileImportInteractor.createLocationFile(null, path, fileName, width, height, thumbnailPath, tags, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "share geo location - create location file complete and file is " + result);
                    FilePresentingProviderImpl.this.currentFile = result;
                    if (result == null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    } else if(result.getFirstPage() != null) {
                        FilePresentingProviderImpl.this.startShareWithPage(result.getFirstPage(), callback);
                    } else {
                        FilePresentingProviderImpl.this.awaitingConversion = true;
                        callback.onCompleted(null);
                        MxLogger.w(FilePresentingProviderImpl.logTag, "shareFile file is Converting");
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "share geo location - create location file failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        }
    }

    /**
     * The only place componentValid becomes true, which enables the share, tool and quit calls. It
     * stores the public listener and completes synchronously without contacting the server.
     */
    public void joinShare(FilePresentingProvider.OnFilePresentingEventListener filePresentingEventListener, ApiCallback<Void> callback) {
        MxLogger.d(logTag, "joinShare mIFilePresentingEventListener=" + this.internalListener);
        this.postLogToServer("joinShare ");
        this.filePresentingListener = filePresentingEventListener;
        this.componentValid = true;
        if(callback != null) {
            callback.onCompleted(null);
        }

        MxLogger.d(logTag, "joinShare done");
    }

    @Override
    public void quitShare(final ApiCallback<Void> callback) {
        this.postLogToServer("quitShare ");
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            MxLogger.d(logTag, "quitShare isPresenter=" + this.sessionInteractor.isPresenter());
            this.releaseSharingFragment();
            if(this.sessionInteractor.isPresenter()) {
                this.sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        FilePresentingProviderImpl.this.resetSharingState();
                        if(callback != null) {
                            callback.onCompleted(null);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if(callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                        }

                        MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to quit file sharing");
                    }
                });
            } else {
                this.resetSharingState();
                if(callback != null) {
                    callback.onCompleted(null);
                }
            }
        }

    }

    @Override
    public ViewGroup getPresentingView() {
        return null;
    }

    @Override
    public void onSharingFragmentCreated(SharingPageFragment fragment) {
        MxLogger.w(logTag, "onSharingFragmentCreated fragment=" + fragment);
        this.sharingFragment = fragment;
        this.sharingFragment.setOnSharingUIEventListener(this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        if(fragment == this.sharingFragment && fragment != null) {
            this.releaseSharingFragment();
            this.sharingFragment = null;
        }

    }

    @Override
    public Fragment createFilePresentingFragment() {
        SharingPageFragment fragment = null;
        if(!this.componentValid) {
            MxLogger.e(logTag, "Component invalid return null fragment");
        } else {
            fragment = new SharingPageFragment();
            fragment.setIsFileShare(true);
            BinderPage sharingPage = this.getSharingPage();
            fragment.setObjectId(this.sessionInteractor.getBinderId());
            // Without a sharing page the fragment is still returned, only with no page id set.
            if(sharingPage != null) {
                fragment.setSharingPageId(sharingPage.getId());
            } else {
                MxLogger.e(logTag, "createSharingFragment sharingPage is null!");
            }

            this.releaseSharingFragment();
            fragment.setOnSharingUIEventListener(this);
            this.postLogToServer("createFilePresentingFragment fragment=" + fragment);
        }

        return fragment;
    }

    @Override
    public AnnotationToolProvider getToolProvider() {
        this.postLogToServer("getToolProvider ");
        if(!this.componentValid) {
            MxLogger.e(logTag, "Component invalid return null tool provider!");
            return null;
        } else {
            if(this.toolProvider == null) {
                this.toolProvider = new AnnotationToolProviderImpl();
                this.toolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
                    // Ignored without a sharing fragment. With a fragment but no page open, any
                    // tool other than None is forced back to None, since there is nothing to
                    // annotate.
                    public void onToolChanged(MxAnnotationToolProvider provider, MxAnnotationType newTool) {
                        if(FilePresentingProviderImpl.this.sharingFragment != null) {
                            PageFragment primaryFragment = FilePresentingProviderImpl.this.sharingFragment.getPrimaryFragment();
                            if(primaryFragment == null) {
                                MxLogger.w(FilePresentingProviderImpl.logTag, "getToolProvider->onToolChanged there isn\'t file, reset tool to None!");
                                if(newTool != MxAnnotationType.None) {
                                    FilePresentingProviderImpl.this.toolProvider.setAnnotationType(MxAnnotationType.None);
                                }

                                return;
                            }

                            // None ends editing on the page. Any other tool starts editing and
                            // applies the mapped shape style, color and stroke size, in that
                            // order.
                            if(newTool == MxAnnotationType.None) {
                                primaryFragment.doneEdit();
                            } else {
                                primaryFragment.startEdit();
                                primaryFragment.setAnnotationTool(FilePresentingProviderImpl.this.toShapeDrawStyle(provider.getTool()));
                                primaryFragment.setColor(provider.getColor());
                                primaryFragment.setStrokeWidth(provider.getStrokeSize());
                            }
                        }

                    }

                    public void onToolUndoRedoChanged(MxAnnotationToolProvider provider) {
                        FilePresentingProviderImpl.this.getPrimaryPageFragment();
                    }

                    @Override
                    public void onTooImageAdded(String path) {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.addImage(path);
                        }
                    }

                    @Override
                    public void onSaveSignature() {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.onSignatureSaved();
                        }
                    }

                    public void onSaveAudioBubble(BubbleTagData bubbleTagData) {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.onAudioBubbleSaved(bubbleTagData);
                        }
                    }

                    @Override
                    public void getLocationOnScreen(int[] outLocation) {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.getLocationOnScreen(outLocation);
                        }
                    }

                    @Override
                    public void onBringSelectedElementToFront() {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.bringSelectedElementToFront();
                        }
                    }

                    @Override
                    public void onEditSelectedElement() {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.editSelectedElement();
                        }
                    }

                    @Override
                    public void onDeleteSelectedElement() {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.deleteSelectedElement();
                        }
                    }

                    @Override
                    public void onDoneSelectedElement() {
                        PageFragment primaryFragment = FilePresentingProviderImpl.this.getPrimaryPageFragment();
                        if(primaryFragment != null) {
                            primaryFragment.doneSelectedElement();
                        }
                    }
                });
            }

            return this.toolProvider;
        }
    }

    @Override
    public void startShareWithPage(final BinderPage curPage, final ApiCallback<Void> callback) {
        this.postLogToServer("startShareWithPage  curPage=" + curPage);
        if(curPage == null) {
            MxLogger.e(logTag, "start share with page failed for page is null!");
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }

        } else {
            this.ensurePresenter(false, new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    MxLogger.d(FilePresentingProviderImpl.logTag, "force to be presenter successfully!");
                    // The switch runs only after presenter rights are confirmed, because
                    // ensurePresenter calls this callback only on success.
                    FilePresentingProviderImpl.this.sessionInteractor.switchToPage(curPage.getId(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if(callback != null) {
                                callback.onCompleted(null);
                            }

                            MxLogger.d(FilePresentingProviderImpl.logTag, "Share page successfully");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            MxLogger.e(FilePresentingProviderImpl.logTag, "switchToPage onError: errorCode=" + errorCode + " message=" + errorMessage);
                            if(callback != null) {
                                // The switch's own error code is replaced by 773; only its message
                                // is kept.
                                callback.onFailed(SessionErrorImp.getError(773, errorMessage));
                            }

                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMsg);
                    if(callback != null) {
                        callback.onFailed(SessionErrorImp.getError(770));
                    }

                }
            });
        }
    }

    @Override
    public void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void deleteCurrentPage(final ApiCallback<Boolean> callback) {
        this.postLogToServer("deleteCurrentPage  callback=" + callback);
        if(callback == null) {
            MxLogger.w(logTag, "deleteCurrentPage callback isn\'t set!");
        } else if(this.sessionInteractor == null) {
            callback.onFailed(SessionErrorImp.getError(0, ""));
        } else {
            this.sessionInteractor.deletePage(this.sessionInteractor.getSharingPage(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    callback.onCompleted(true);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                }
            });
        }
    }

    @Override
    public boolean isSharingStarted() {
        return this.sharingStarted;
    }

    @Override
    public void notifyLaserPointerCleared(String pageId) {
        this.postLogToServer("notifyLaserPointerCleared  pageId=" + pageId);
        this.lastLaserSendTime = System.currentTimeMillis();
        if(this.sessionInteractor != null) {
            final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
            request.setRequestId( UUID.randomUUID().toString());
            request.setObjectId(this.sessionInteractor.getBinderId());
            request.addDataItem("page_id", pageId);
            this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if(!response.isRequestSuccess()) {
                        MxLogger.w(FilePresentingProviderImpl.logTag, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                    }
                }
            });
        }
    }

    @Override
    public void notifyLaserPointerMoved(String pageId, long px, long py) {
        if(this.sessionInteractor == null) {
            return;
        }

        // Throttle laser pointer updates to one every 200 ms
        if(System.currentTimeMillis() - this.lastLaserSendTime < 200L) {
            return;
        }

        // The timestamp advances only when a request is actually sent, so dropped moves do not
        // extend the window.
        this.lastLaserSendTime = System.currentTimeMillis();
        JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        request.addDataItem("px", px);
        request.addDataItem("py", py);
        this.binderSdk.sendRequest(request, (MxBinderSdk.OnResponseListener)null);
    }

    @Override
    public void onFileCreated(BinderFile file) {
        MxLogger.d(logTag, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        MxLogger.d(logTag, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onPageCreated(BinderPage page) {
        MxLogger.d(logTag, "onPageCreated page=" + page);
        this.postLogToServer("onPageCreated  page=" + page.getId());
        if(this.pendingCallbacks.size() != 0) {
            BinderFile foundFile = null;

            for (BinderFile file : this.pendingCallbacks.keySet()) {
                // Matching relies on BinderFile equality between the page's file and the key
                // stored when the callback was parked.
                if(page.getFile().equals(file)) {
                    foundFile = file;
                    break;
                }
            }

            if(foundFile != null) {
                final ApiCallback<Void> savedCallback = this.pendingCallbacks.get(foundFile);
                // The file's own first page is preferred, and the new page is used only when that
                // is still null. Sharing results are forwarded to the saved callback, and the
                // entry is removed in either case.
                if(foundFile.getFirstPage() != null) {
                    this.startShareWithPage(foundFile.getFirstPage(), new ApiCallback<Void>() {
                        public void onCompleted(Void result) {
                            if(savedCallback != null) {
                                savedCallback.onCompleted(null);
                            }

                        }

                        public void onFailed(SessionError error) {
                            if(savedCallback != null) {
                                savedCallback.onFailed(error);
                            }
                        }
                    });
                } else if(page != null) {
                    this.startShareWithPage(page, new ApiCallback<Void>() {
                        public void onCompleted(Void result) {
                            if(savedCallback != null) {
                                savedCallback.onCompleted(null);
                            }

                        }

                        public void onFailed(SessionError error) {
                            if(savedCallback != null) {
                                savedCallback.onFailed(error);
                            }
                        }
                    });
                }

                MxLogger.d(logTag, "File shared successfully and file name is " + foundFile.getName());
                // awaitingConversion is cleared only when the resolved file is the current one;
                // otherwise another converting file keeps it set.
                if(foundFile.equals(this.currentFile)) {
                    this.awaitingConversion = false;
                }
                // Removed right after the async share starts, so a second page of the same file
                // does not share again.
                this.pendingCallbacks.remove(foundFile);
            }
        } else if(this.currentFile != null && this.awaitingConversion && this.currentFile.getFirstPage() != null) {
            this.awaitingConversion = false;
            this.startShareWithPage(this.currentFile.getFirstPage(), new ApiCallback<Void>() {
                public void onCompleted(Void result) {
                }

                public void onFailed(SessionError error) {
                }
            });
        } else if(this.copyingBinderFiles) {
            this.copyingBinderFiles = false;
            this.startShareWithPage(page, new ApiCallback<Void>() {
                public void onCompleted(Void result) {
                }

                public void onFailed(SessionError error) {
                }
            });
        } else if (this.desktopSharePending) {
            // One-shot like the copy branch: the first page created after shareDesktopFiles is
            // shared and the flag is cleared.
            MxLogger.e(logTag, "onPageCreated 3 page=" + page.getName());
            this.desktopSharePending = false;
            this.startShareWithPage(page, new ApiCallback<Void>() {
                public void onCompleted(Void result) {

                }

                public void onFailed(SessionError error) {

                }
            });
        }

    }

    @Override
    public void onPageDeleted(BinderPage page) {
        MxLogger.d(logTag, "onPageDeleted page=" + page);
        this.postLogToServer("onPageDeleted  page=" + page.getId());
    }

    /**
     * Checks synchronously that the file exists and reports 771 through the callback before any
     * upload. It then uploads under the file's own name into the session binder.
     */
    private void uploadFile(String filePathWithName, final Interactor.Callback<BinderFile> callback) {
        File file = new File(filePathWithName);
        if(!file.exists()) {
            callback.onError(771, "File not exist. File=" + filePathWithName);
        } else {
            if(this.fileImportInteractor == null) {
                this.fileImportInteractor = new FileImportInteractorImpl();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(this.sessionInteractor.getBinderId());
                this.fileImportInteractor.init(binderObject);
            }

            this.fileImportInteractor.uploadResourceFile(null, file.getPath(), file.getName(), callback);
        }

    }

    @NonNull
    private ShapeDrawStyle toShapeDrawStyle(MxAnnotationType type) {
        ShapeDrawStyle style = null;
        switch(type) {
            case Ellipse:
                style = ShapeDrawStyle.Ellipse;
                break;
            case AudioBubble:
                style = ShapeDrawStyle.AudioBubble;
                break;
            case RoundRect:
                style = ShapeDrawStyle.Rect;
                break;
            case Arrow:
                style = ShapeDrawStyle.ArrowLine;
                break;
            case Select:
                style = ShapeDrawStyle.Select;
                break;
            case Line:
                style = ShapeDrawStyle.Line;
                break;
            case Eraser:
                style = ShapeDrawStyle.Eraser;
                break;
            case None:
            case Handwriting:
                style = ShapeDrawStyle.Points;
                break;
            case Text:
                style = ShapeDrawStyle.Text;
                break;
            case Image:
                style = ShapeDrawStyle.Image;
                break;
            case Signature:
                style = ShapeDrawStyle.Signature;
                break;
            case LaserPointer:
                style = ShapeDrawStyle.LaserPointer;
                break;
            case Highlight:
                style = ShapeDrawStyle.Highlight;
                break;
            default:
                style = ShapeDrawStyle.Points;
                break;
        }

        return style;
    }

    /**
     * Sends CREATE_FILE for a whiteboard of the given size and name. On success it parses the
     * file_id string as a JSON array and completes with a file whose id is the first element's
     * item_id. An empty array or a parse error falls through to onError with the response code and
     * "Invalid Reponse!".
     */
    private void createWhiteBoard(long width, long height, String fileName, final Interactor.Callback<BinderFile> callback) {
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.sessionInteractor.getBinderId());
        request.addDataItem("type", "whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name", fileName);
        this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if(response.isRequestSuccess()) {
                    BinderFile file = new BinderFile();
                    BinderPage page = new BinderPage();
                    page.setObjectId(FilePresentingProviderImpl.this.sessionInteractor.getBinderId());
                    file.setObjectId(FilePresentingProviderImpl.this.sessionInteractor.getBinderId());
                    String strItemIds = response.getDatas().stringValueWithKey("file_id");

                    try {
                        JSONArray arrItems = new JSONArray(strItemIds);

                        for(int i = 0; i < arrItems.length(); ++i) {
                            JSONObject jsItem = arrItems.getJSONObject(i);
                            if(i == 0) {
                                file.setId(jsItem.getString("item_id"));
                                callback.onCompleted(file);
                                // Returning here keeps the onError call below from running after a
                                // successful completion.
                                return;
                            }

                            String pageId = jsItem.getString("item_id");
                            page.setId(pageId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onError(response.getErrorCode(), "Invalid Reponse!");
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Fires the one-shot lifecycle stop without clearing componentValid or sharingStarted; the
     * whiteboard creation error paths use it.
     */
    private void notifyFilePresentingStopped() {
        if(this.lifecycleListener != null) {
            this.lifecycleListener.onFilePresentingStopped();
            this.lifecycleListener = null;
        }

    }

    /**
     * Completes at once with true when already presenter; otherwise asks the server to make this
     * user presenter. Every caller here passes force as false.
     */
    private void ensurePresenter(boolean force, Interactor.Callback<Boolean> callback) {
        if(!this.sessionInteractor.isPresenter()) {
            this.sessionInteractor.setPresenterToSelf(force, callback);
        } else {
            callback.onCompleted(true);
        }

    }

    private PageFragment getPrimaryPageFragment() {
        return this.sharingFragment != null ? this.sharingFragment.getPrimaryFragment() : null;
    }

    /**
     * Ends any annotation in progress and detaches this provider before dropping the reference, so
     * the old fragment's later UI events no longer reach this class.
     */
    private void releaseSharingFragment() {
        if(this.sharingFragment != null) {
            this.sharingFragment.doneAnnotation();
            this.sharingFragment.setOnSharingUIEventListener(null);
            this.sharingFragment = null;
        }

    }

    @Override
    public void onSetUndoEnabled(boolean enabled) {
        if(this.toolProvider != null) {
            this.toolProvider.setUndoEnable(enabled);
        }

    }

    @Override
    public void onSetRedoEnabled(boolean enabled) {
        if(this.toolProvider != null) {
            this.toolProvider.setRedoEnable(enabled);
        }

    }

    @Override
    public void onPageSelected(final BinderPage toSelectedPage) {
        if(this.sessionInteractor == null) {
            MxLogger.e(logTag, "onPageSelected mSessionInteractor is null!");
        } else if(toSelectedPage == null) {
            this.sessionInteractor.stopPageSharing(null);
        } else if(this.sessionInteractor.getSharingPage() == null || !toSelectedPage.equals(this.sessionInteractor.getSharingPage())) {
            this.sessionInteractor.switchToPage(toSelectedPage.getId(), null);
        }
    }

    @Override
    public void onLaserPointerMoved(String pageId, long px, long py) {
        if(this.sessionInteractor != null) {
            this.notifyLaserPointerMoved(pageId, px, py);
        }

    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        this.notifyLaserPointerCleared(pageId);
    }

    @Override
    public void onPickImage() {
        if(this.internalListener != null) {
            this.internalListener.onPickImage(this);
        }

    }

    @Override
    public void onEditSignature() {
        if(this.internalListener != null) {
            this.internalListener.onEditSignature(this);
        }

    }

    @Override
    public void onShowSelectContextMenu(RectF bound, ShapeDrawStyle style, boolean isMultipleSelect) {
        if(this.internalListener != null) {
            this.internalListener.onShowSelectContextMenu(this, bound, style, isMultipleSelect);
        }

    }

    @Override
    public void onHideSelectContextMenu() {
        if(this.internalListener != null) {
            this.internalListener.onHideSelectContextMenu(this);
        }

    }

    @Override
    public void onCreateAudioBubble(Object tag) {
        if(this.internalListener != null) {
            this.internalListener.onCreateAudioBubble(this, tag);
        }

    }

    @Override
    public void onEditAudioBubble(Object tag) {
        if(this.internalListener != null) {
            this.internalListener.onEditAudioBubble(this, tag);
        }

    }

    @Override
    public void onShowBubblePlayIndicator(boolean show, RectF bound) {
        if(this.internalListener != null) {
            this.internalListener.onShowBubblePlayIndicator(this, show, bound);
        }

    }

    @Override
    public void onShowBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        if(this.internalListener != null) {
            this.internalListener.onShowBubbleText(this, text, x, y, fontColor, fontSize, strokeColor, strokeWidth, typeface);
        }

    }

    @Override
    public void onShowTextStyleSelectView() {
        if(this.internalListener != null) {
            this.internalListener.onShowTextStyleSelectView(this);
        }

    }

    @Override
    public void onHideTextStyleSelectView() {
        if(this.internalListener != null) {
            this.internalListener.onHideTextStyleSelectView(this);
        }

    }

    /**
     * Only the presenter may switch pages; without a session interactor this returns false.
     */
    public boolean canSwitchPage() {
        return this.sessionInteractor != null?this.sessionInteractor.isPresenter():false;
    }

    /**
     * Prefers the last entry of sharedEntities and otherwise asks the session for its current
     * sharing page.
     */
    public BinderPage getSharingPage() {
        return this.sharedEntities.size() > 0?(BinderPage)this.sharedEntities.get(this.sharedEntities.size() - 1):this.sessionInteractor.getSharingPage();
    }

    @Override
    public boolean isComponentValid() {
        return this.componentValid;
    }

    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    @Override
    public void endShare(final ApiCallback<Void> callback) {
        MxLogger.w(logTag, "endShare callback=" + callback);
        this.postLogToServer("endShare mComponentValid=" + this.componentValid);
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            this.releaseSharingFragment();
            this.ensurePresenter(false, new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    FilePresentingProviderImpl.this.quitShare(callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(callback != null) {
                        callback.onFailed(SessionErrorImp.getError(770));
                    }

                    MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + errorMsg);
                }
            });
        }
    }

    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        if(!this.componentValid) {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            MxLogger.e(logTag, "Component invalid already");
        } else {
            this.releaseSharingFragment();
            this.ensurePresenter(false, new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    // Files are deleted first, so sharing stops only once they are gone; if
                    // deletion fails, sharing is left running.
                    FilePresentingProviderImpl.this.sessionInteractor.deleteAllFiles(new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            FilePresentingProviderImpl.this.sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    FilePresentingProviderImpl.this.resetSharingState();
                                    if(callback != null) {
                                        callback.onCompleted(null);
                                    }

                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if(callback != null) {
                                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMsg));
                                    }

                                    MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to stop file sharing and error code is " + errorCode + ", error message is " + errorMsg);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if(callback != null) {
                                callback.onFailed(SessionErrorImp.getError(774, errorMsg));
                            }

                            MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to delete sharing files and error code is " + errorCode + ", error message is " + errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(callback != null) {
                        callback.onFailed(SessionErrorImp.getError(770));
                    }

                    MxLogger.e(FilePresentingProviderImpl.logTag, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + errorMsg);
                }
            });
        }

    }
}
