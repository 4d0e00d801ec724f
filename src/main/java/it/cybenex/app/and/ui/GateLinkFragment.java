/*
 * Page for one gate device with two ways to trigger it, switched by a protocol button: a slider
 * that sends the phone's location through NetworkController, and a button that connects to the
 * device through DeviceConnector. Permissions and device data come from the fragment arguments,
 * read in onCreate and again in onResume, and onViewCreated relies on them being set. The flag
 * operating is raised while a slide, request or connection runs and is cleared on each outcome.
 * open holds the last value given to setOpenState and is applied to the button once its view
 * exists.
 */
package it.cybenex.app.and.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ncorti.slidetoact.SlideToActView;

import it.cybenex.app.and.DeviceConnector;
import it.cybenex.app.and.db.ControlUserStore;
import it.cybenex.app.and.helper.DeviceIdentity;
import it.cybenex.app.and.helper.LocationHelper;
import it.cybenex.app.and.helper.VibrationHelper;
import it.cybenex.app.and.model.ActionValtebex;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.and.model.ControlUserInstallation;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.UserPermissions;
import it.cybenex.app.and.network.NetworkController;
import it.cybenex.app.and.ui.pairing.GetDeviceAddressActivity;
import it.cybenex.app.and.ui.widget.OpenCloseButton;
import it.cybenex.app.valtebex.and.R;
import app.toast.Toasts;
import app.ui.dialog.UiThreads;

public class GateLinkFragment extends PhotoFragment {
    protected static final String TAG = GateLinkFragment.class.getSimpleName();

    protected UserPermissions permissions;
    protected DeviceValtebexUserData data;
    protected ActionValtebex action;
    /**
     * Null until onViewCreated runs; setOpenState checks for this.
     */
    protected OpenCloseButton gateButton;
    protected SlideToActView slideButton;

    /**
     * True shows the slider and hides the gate button; false does the reverse, see
     * updateProtocolUi.
     */
    protected boolean useBluetooth = true;
    /**
     * Defaults to true, so a view created before any setOpenState call starts with the button
     * marked ready.
     */
    protected boolean open = true;
    /**
     * Read through isOperating; also set by touches on the slider.
     */
    protected boolean operating;

    public GateLinkFragment() {

    }

    /**
     * The action set here is set again, with the same values, in onCreate.
     */
    public static GateLinkFragment newInstance(UserPermissions permissions, DeviceValtebexUserData data) {
        // Arguments carry permissions and data so a recreated fragment can read them back in
        // onCreate; data's device and its system info must be non-null here.
        GateLinkFragment fragment = new GateLinkFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_perms", permissions);
        args.putSerializable("arg_datas", data);
        fragment.setArguments(args);
        fragment.setAction(new ActionValtebex(0, data.getDevice().getAddress(), permissions.getSerial(),
                data.getDevice().getSystemInfo().getReference(), 0));

        return fragment;
    }


    @Override
    public boolean isCurrentAction(ControlAction action) {
        // Uses the action's equals, so a different instance with equal values also counts as
        // current; false before any action is set.
        return this.action != null && this.action.equals(action);
    }

    @Override
    public ControlAction getAction() {
        return action;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isOperating() {
        return operating;
    }

    @Override
    public void setAction(ControlAction action) {
        // Any other ControlAction type is ignored and the current action is kept.
        if (action instanceof ActionValtebex)
            this.action = ((ActionValtebex) action);
    }

    @Override
    public void setOpenState(boolean open, String reference) {
        this.open = open;
        // While the button runs its opening sequence the state is only stored, not pushed to it;
        // onViewCreated applies the stored value to a newly created button.
        if (gateButton != null && !gateButton.isOpening()) {
            if (open) {
                gateButton.markReady();
            } else {
                gateButton.markSearching();
            }
        }
    }

    /**
     * operating is cleared on every outcome: the network callbacks and the permission, GPS and
     * location error paths.
     */
    public void activatePosition() {
        operating = true;

        LocationHelper helper = LocationHelper.getInstance(getActivity());

        helper.requestLocation(getContext(), new LocationHelper.LocationRequestListener() {
            @Override
            public void onLocation(Location loc) {
                Log.d(TAG, "location: " + loc);

                // Identifies this phone and the signed-in user in the request; ControlUserStore
                // must hold a user at this point.
                ControlUserInstallation ci = new ControlUserInstallation();
                ci.setDeviceType("Mobile");
                ci.setDeviceUid(DeviceIdentity.getDeviceUuid(getContext()));
                ci.setUserUid(ControlUserStore.get().getUser().getUid());

                // Sends the serial from permissions and the number from the current action
                // together with the coordinates.
                NetworkController.get().activateDevicePosition(ci, permissions.getSerial(), action.getNumber(),
                        loc.getLatitude(), loc.getLongitude(),
                        new NetworkController.OnResultNetworkListener<NetworkController.DeviceOpenResult>() {
                    @Override
                    public void onSuccess(NetworkController.DeviceOpenResult result) {
                        // Every result resets the slider so it can be slid again; each non-success
                        // result also posts an error toast to the UI thread and vibrates.
                        if (result == NetworkController.DeviceOpenResult.Success) {
                            slideButton.resetSlider();
                        } else if (result == NetworkController.DeviceOpenResult.DeviceOffline) {
                            //toast non raggiungibile
                            slideButton.resetSlider();
                            // The serial is formatted into the offline message before the runnable
                            // is posted, so the runnable only displays it.
                            String message = String.format(getString(R.string.link_error_offline), permissions.getSerial());
                            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.error(getContext(), message, Toast.LENGTH_LONG, true).show();
                                }
                            });
                            VibrationHelper.vibratePattern(getContext());
                        } else if (result == NetworkController.DeviceOpenResult.TooFar) {
                            slideButton.resetSlider();
                            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.error(getContext(), getString(R.string.link_error_too_far), Toast.LENGTH_LONG, true).show();
                                }
                            });
                            VibrationHelper.vibratePattern(getContext());
                        } else if (result == NetworkController.DeviceOpenResult.Unauthorized) {
                            slideButton.resetSlider();
                            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.error(getContext(), getString(R.string.link_error_auth), Toast.LENGTH_LONG, true).show();
                                }
                            });
                            VibrationHelper.vibratePattern(getContext());
                        } else {
                            //toast generico
                            slideButton.resetSlider();
                            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    Toasts.error(getContext(), getString(R.string.link_error_generic), Toast.LENGTH_LONG, true).show();
                                }
                            });
                            VibrationHelper.vibratePattern(getContext());
                        }
                        operating = false;
                    }

                    @Override
                    public void onError() {
                        // A network error resets the slider but shows no toast.
                        slideButton.resetSlider();
                        operating = false;
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                slideButton.resetSlider();
                operating = false;
                UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Toasts.error(getContext(), getString(R.string.link_error_position_not_granted), Toast.LENGTH_LONG, true).show();
                    }
                });
            }

            @Override
            public void onGpsDisabled() {
                slideButton.resetSlider();
                operating = false;
                UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Toasts.error(getContext(), getString(R.string.link_error_position_not_enabled), Toast.LENGTH_LONG, true).show();
                    }
                });
            }

            @Override
            public void onError() {
                slideButton.resetSlider();
                operating = false;
                UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Toasts.error(getContext(), getString(R.string.link_error_too_far), Toast.LENGTH_LONG, true).show();
                    }
                });
            }
        });
    }

    public void onGateButtonClick() {
        // Discovery is stopped before connecting; every failing callback below starts it again.
        DeviceConnector.getInstance().stopDiscovery();

        // With no usable address (null, empty or the all-zero value), the address lookup screen is
        // opened with request code 1003 instead of connecting, and operating is left unchanged.
        if (data.getDevice().getAddress() == null || "".equals(data.getDevice().getAddress()) || "00:00:00:00:00:00".equals(data.getDevice().getAddress())) {
            Intent i = new Intent(getActivity(), GetDeviceAddressActivity.class);
            i.putExtra(GetDeviceAddressActivity.EXTRA_DEVICE_DATA, data);
            getActivity().startActivityForResult(i, 1003);

            return;
        }

        // Raised before the worker thread starts and cleared in each of the five callbacks.
        operating = true;

        gateButton.startOpening();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait and the connection run on a new thread so the UI thread is not
                    // blocked; an interrupt only cuts the 240 ms wait short.
                    Thread.sleep(240);
                } catch (InterruptedException ex) {
                }

                // Uses the number of the current action, which onCreate sets whenever arguments
                // exist.
                DeviceConnector.getInstance().connectAndRequest(getContext(), data, action.getNumber(), new DeviceConnector.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Only a successful connection starts the position service, for the
                        // address in the current action.
                        gateButton.showSuccess();
                        startPositionUpdates();
                        operating = false;
                    }

                    @Override
                    public void onPairingNeeded() {
                        // Drops the connection and resumes discovery so the next tap starts fresh;
                        // onRetry and onFailure do the same without a toast.
                        DeviceConnector.getInstance().disconnect();
                        DeviceConnector.getInstance().startDiscovery();
                        gateButton.showError();

                        UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                Toasts.error(getContext(), getString(R.string.control_device_error_auth), Toast.LENGTH_LONG, true).show();
                            }
                        });
                        operating = false;
                    }

                    @Override
                    public void onRetry() {
                        DeviceConnector.getInstance().disconnect();
                        DeviceConnector.getInstance().startDiscovery();
                        gateButton.showError();
                        operating = false;
                    }

                    @Override
                    public void onFailure() {
                        DeviceConnector.getInstance().disconnect();
                        DeviceConnector.getInstance().startDiscovery();
                        gateButton.showError();
                        operating = false;
                    }

                    @Override
                    public void onError() {
                        DeviceConnector.getInstance().disconnect();
                        DeviceConnector.getInstance().startDiscovery();
                        gateButton.showError();

                        UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                Toasts.error(getContext(), getString(R.string.control_device_error_generic), Toast.LENGTH_LONG, true).show();
                            }
                        });
                        operating = false;
                    }
                });
            }
        })).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores permissions saved by onSaveInstanceState; data is not saved there and comes
        // back from the arguments in onCreate.
        if (savedInstanceState != null) {
            this.permissions = (UserPermissions) savedInstanceState.getSerializable("arg_perms");
            this.setAction(new ControlAction(0, "", permissions.getSerial()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist when the fragment was built by newInstance or recreated from one;
        // without them, permissions, data and action stay null.
        if (getArguments() != null) {
            this.permissions = (UserPermissions) getArguments().getSerializable("arg_perms");
            this.data = (DeviceValtebexUserData) getArguments().getSerializable("arg_datas");
            // Also sets the action of a page that the system recreates without newInstance.
            this.setAction(new ActionValtebex(0, data.getDevice().getAddress(), permissions.getSerial(),
                    this.data.getDevice().getSystemInfo().getReference(), 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_gate_link, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads both values again, so data replaced through setData, which also rewrites the
        // arguments, is in use after resume.
        if (getArguments() != null) {
            this.permissions = (UserPermissions) getArguments().getSerializable("arg_perms");
            this.data = (DeviceValtebexUserData) getArguments().getSerializable("arg_datas");

            this.setAction(new ControlAction(0, data.getDevice().getAddress(), permissions.getSerial(),
                    this.data.getDevice().getSystemInfo().getReference(), 0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only permissions go into the state bundle; data stays in the arguments, which the
        // framework restores with the fragment.
        bundle.putSerializable("arg_perms", this.permissions);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //assegna nome
        ((TextView) view.findViewById(R.id.name_textview)).setText(data.getDevice().getSystemInfo().getReference());

        //bottone foto
        View photoImageButtonView = view.findViewById(R.id.take_photo_imagebutton);
        photoImageButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        View protocolImageButtonView = view.findViewById(R.id.change_protocol_imagebutton);
        protocolImageButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between the two controls.
                useBluetooth = !useBluetooth;

                updateProtocolUi();
            }
        });

        // The button and slider fields are assigned only here, so the callbacks that use them need
        // the view to have been created.
        gateButton = (OpenCloseButton) view.findViewById(R.id.bluetooth_gate_imagebutton);
        gateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGateButtonClick();
            }
        });

        // Applies the open state that setOpenState may have stored before the view existed.
        if (open)
            gateButton.markReady();
        else
            gateButton.markSearching();

        slideButton = (SlideToActView) view.findViewById(R.id.gate_slidetoactview);
        slideButton.setBumpVibration(50);
        //mark as operating while the slider is touched
        slideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the slider so it still slides; this listener
                // only tracks the start and end of the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    operating = true;
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    operating = false;
                return false;
            }
        });
        slideButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                // A finished slide starts the location and network request; every callback of that
                // request resets the slider.
                activatePosition();
            }
        });

        // Sets the icon and the visible control to match useBluetooth before the photo loads.
        updateProtocolUi();

        //carica foto associate
        loadPhoto();
    }

    protected void updateProtocolUi()
    {
        // Posts to the UI thread and looks the views up through getView, so the fragment's view
        // must exist when the runnable runs.
        UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (useBluetooth) {
                    View protocolImageButtonView = getView().findViewById(R.id.change_protocol_imagebutton);
                    ((ImageButton) protocolImageButtonView).setImageResource(R.drawable.ic_bluetooth);

                    getView().findViewById(R.id.bluetooth_gate_imagebutton).setVisibility(View.GONE);
                    getView().findViewById(R.id.gate_slidetoactview).setVisibility(View.VISIBLE);
                } else {
                    View protocolImageButtonView = getView().findViewById(R.id.change_protocol_imagebutton);
                    ((ImageButton) protocolImageButtonView).setImageResource(R.drawable.ic_wifi);

                    getView().findViewById(R.id.bluetooth_gate_imagebutton).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.gate_slidetoactview).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * getArguments must be non-null, as it is for a fragment made by newInstance; writing the data
     * back means onResume and a recreated fragment see the new value rather than the old one.
     */
    public void setData(DeviceValtebexUserData data)
    {
        this.data = data;
        getArguments().putSerializable("arg_datas", this.data);
    }
}
