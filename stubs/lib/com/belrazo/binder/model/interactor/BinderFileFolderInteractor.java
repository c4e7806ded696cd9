/*
 * Stand-in for com.belrazo.binder.model.interactor.BinderFileFolderInteractor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.List;

public interface BinderFileFolderInteractor {
    void copyFiles(List<BinderFile> p0, UserBinder p1, Object p2, Interactor.Callback<Void> p3);
    void init(BinderObject p0, Object p1);
}
