/*
 * Base controller for a main window that swaps the view in its root pane and tells the outgoing
 * and incoming view controllers when they are hidden or shown.
 */
package bratatix.wp.view;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import bratatix.wp.controller.DevicesController;
import bratatix.wp.controller.MessageController;

public abstract class WPMainViewController extends ConnectionManagerViewController {

    protected RefreshableViewController currentViewController = null;

    public WPMainViewController(MessageController mc, DevicesController dc) {
        super(mc, dc);
    }


    public Parent setCurrentView(RefreshableViewController viewController, Parent node, URL layoutResource) {
        // Load the layout only when no cached node was given
        if (node == null) {
            FXMLLoader loader = new FXMLLoader(layoutResource);
            try {
                loader.setController(viewController);
                // setController must come before load, since loading injects the FXML fields into
                // that controller.
                node = loader.<Parent>load();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If loading failed, node is still null, so the current view stays and null is returned.
        if (node != null){

            if (currentViewController != null) {
                currentViewController.onHide();
            }

            currentViewController = viewController;
            currentViewController.onShow();

            rootPane.setCenter(node);

        }

        // Returning the node lets the caller cache it and pass it back to skip loading.
        return node;
    }
}
