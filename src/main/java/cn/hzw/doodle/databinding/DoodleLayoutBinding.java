/*
 * Gives typed access to every view in the main doodle screen layout. inflate builds doodle_layout
 * and passes its root to bind. bind finds each required view by id, in the alphabetical order of
 * the ids, and hands the title-bar subtree to DoodleTitleBarBinding.bind so that its children are
 * exposed as a nested binding. If any lookup finds nothing, bind throws NullPointerException
 * naming that id, and no binding object is created, so a caller either gets every field filled or
 * gets nothing.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.hzw.doodle.R;

public final class DoodleLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. Its FrameLayout type is enforced by the cast
   * in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnArrow;

  @NonNull
  public final ImageView btnFillCircle;

  @NonNull
  public final ImageView btnFillRect;

  @NonNull
  public final ImageView btnHandWrite;

  @NonNull
  public final ImageView btnHollCircle;

  @NonNull
  public final ImageView btnHollRect;

  @NonNull
  public final ImageView btnLine;

  /**
   * btnMosaicLevel1 to btnMosaicLevel3 are the only fields typed as Button. Every other clickable
   * control here is an ImageView or a TextView, so a layout change to these ids must keep a Button
   * or a subclass of it.
   */
  @NonNull
  public final Button btnMosaicLevel1;

  @NonNull
  public final Button btnMosaicLevel2;

  @NonNull
  public final Button btnMosaicLevel3;

  @NonNull
  public final ImageView btnPenBitmap;

  @NonNull
  public final ImageView btnPenCopy;

  @NonNull
  public final ImageView btnPenEraser;

  @NonNull
  public final ImageView btnPenHand;

  @NonNull
  public final ImageView btnPenMosaic;

  @NonNull
  public final ImageView btnPenText;

  @NonNull
  public final ImageView btnSetColor;

  /**
   * A FrameLayout found under its own id, btn_set_color_container, separate from the btnSetColor
   * ImageView. The two are looked up independently, so either one can be reported missing on its
   * own.
   */
  @NonNull
  public final FrameLayout btnSetColorContainer;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final ImageView btnZoomer;

  @NonNull
  public final ImageView doodleBtnBrushEdit;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final FrameLayout doodlePanel;

  /**
   * The only SeekBar in the binding, found under doodle_seekbar_size.
   */
  @NonNull
  public final SeekBar doodleSeekbarSize;

  @NonNull
  public final TextView doodleSelectableBottom;

  @NonNull
  public final TextView doodleSelectableEdit;

  @NonNull
  public final LinearLayout doodleSelectableEditContainer;

  @NonNull
  public final TextView doodleSelectableRemove;

  @NonNull
  public final TextView doodleSelectableTop;

  /**
   * Not a View but a nested binding, built by DoodleTitleBarBinding.bind from the view with id
   * doodle_title_bar. Its own fields give the title bar's children.
   */
  @NonNull
  public final DoodleTitleBarBinding doodleTitleBar;

  @NonNull
  public final TextView itemScale;

  @NonNull
  public final LinearLayout mosaicMenu;

  @NonNull
  public final TextView paintSizeText;

  @NonNull
  public final LinearLayout penContainer;

  @NonNull
  public final LinearLayout shapeContainer;

  @NonNull
  public final FrameLayout sizeContainer;

  /**
   * Private, and called only from bind once every lookup has succeeded, so no field of a
   * constructed binding is null.
   */
  private DoodleLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnArrow,
      @NonNull ImageView btnFillCircle, @NonNull ImageView btnFillRect,
      @NonNull ImageView btnHandWrite, @NonNull ImageView btnHollCircle,
      @NonNull ImageView btnHollRect, @NonNull ImageView btnLine, @NonNull Button btnMosaicLevel1,
      @NonNull Button btnMosaicLevel2, @NonNull Button btnMosaicLevel3,
      @NonNull ImageView btnPenBitmap, @NonNull ImageView btnPenCopy,
      @NonNull ImageView btnPenEraser, @NonNull ImageView btnPenHand,
      @NonNull ImageView btnPenMosaic, @NonNull ImageView btnPenText,
      @NonNull ImageView btnSetColor, @NonNull FrameLayout btnSetColorContainer,
      @NonNull ImageView btnUndo, @NonNull ImageView btnZoomer,
      @NonNull ImageView doodleBtnBrushEdit, @NonNull FrameLayout doodleContainer,
      @NonNull FrameLayout doodlePanel, @NonNull SeekBar doodleSeekbarSize,
      @NonNull TextView doodleSelectableBottom, @NonNull TextView doodleSelectableEdit,
      @NonNull LinearLayout doodleSelectableEditContainer,
      @NonNull TextView doodleSelectableRemove, @NonNull TextView doodleSelectableTop,
      @NonNull DoodleTitleBarBinding doodleTitleBar, @NonNull TextView itemScale,
      @NonNull LinearLayout mosaicMenu, @NonNull TextView paintSizeText,
      @NonNull LinearLayout penContainer, @NonNull LinearLayout shapeContainer,
      @NonNull FrameLayout sizeContainer) {
    this.rootView = rootView;
    this.btnArrow = btnArrow;
    this.btnFillCircle = btnFillCircle;
    this.btnFillRect = btnFillRect;
    this.btnHandWrite = btnHandWrite;
    this.btnHollCircle = btnHollCircle;
    this.btnHollRect = btnHollRect;
    this.btnLine = btnLine;
    this.btnMosaicLevel1 = btnMosaicLevel1;
    this.btnMosaicLevel2 = btnMosaicLevel2;
    this.btnMosaicLevel3 = btnMosaicLevel3;
    this.btnPenBitmap = btnPenBitmap;
    this.btnPenCopy = btnPenCopy;
    this.btnPenEraser = btnPenEraser;
    this.btnPenHand = btnPenHand;
    this.btnPenMosaic = btnPenMosaic;
    this.btnPenText = btnPenText;
    this.btnSetColor = btnSetColor;
    this.btnSetColorContainer = btnSetColorContainer;
    this.btnUndo = btnUndo;
    this.btnZoomer = btnZoomer;
    this.doodleBtnBrushEdit = doodleBtnBrushEdit;
    this.doodleContainer = doodleContainer;
    this.doodlePanel = doodlePanel;
    this.doodleSeekbarSize = doodleSeekbarSize;
    this.doodleSelectableBottom = doodleSelectableBottom;
    this.doodleSelectableEdit = doodleSelectableEdit;
    this.doodleSelectableEditContainer = doodleSelectableEditContainer;
    this.doodleSelectableRemove = doodleSelectableRemove;
    this.doodleSelectableTop = doodleSelectableTop;
    this.doodleTitleBar = doodleTitleBar;
    this.itemScale = itemScale;
    this.mosaicMenu = mosaicMenu;
    this.paintSizeText = paintSizeText;
    this.penContainer = penContainer;
    this.shapeContainer = shapeContainer;
    this.sizeContainer = sizeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from. The root's
    // layout_ attributes are then not applied, and the caller must supply params when it adds the
    // root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed through to the inflater. Attaching is done by the explicit
    // addView below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.doodle_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the shared error path with id
    // still set to the view that was not found. The return inside the block is reached only when
    // every lookup succeeds.
    missingId: {
      // Lookups run in alphabetical order of their ids. For example, if both btn_undo and
      // item_scale are missing, the loop stops at btn_undo and the exception names btn_undo.
      // Reordering these blocks changes which id gets reported but not whether bind fails.
      id = R.id.btn_arrow;
      ImageView btnArrow = rootView.findViewById(id);
      if (btnArrow == null) {
        break missingId;
      }

      id = R.id.btn_fill_circle;
      ImageView btnFillCircle = rootView.findViewById(id);
      if (btnFillCircle == null) {
        break missingId;
      }

      id = R.id.btn_fill_rect;
      ImageView btnFillRect = rootView.findViewById(id);
      if (btnFillRect == null) {
        break missingId;
      }

      id = R.id.btn_hand_write;
      ImageView btnHandWrite = rootView.findViewById(id);
      if (btnHandWrite == null) {
        break missingId;
      }

      id = R.id.btn_holl_circle;
      ImageView btnHollCircle = rootView.findViewById(id);
      if (btnHollCircle == null) {
        break missingId;
      }

      id = R.id.btn_holl_rect;
      ImageView btnHollRect = rootView.findViewById(id);
      if (btnHollRect == null) {
        break missingId;
      }

      id = R.id.btn_line;
      ImageView btnLine = rootView.findViewById(id);
      if (btnLine == null) {
        break missingId;
      }

      id = R.id.btn_mosaic_level1;
      // findViewById is generic, so assigning its result to Button casts the found view. A view
      // with this id that is not a Button throws ClassCastException here instead of the
      // missing-view exception.
      Button btnMosaicLevel1 = rootView.findViewById(id);
      if (btnMosaicLevel1 == null) {
        break missingId;
      }

      id = R.id.btn_mosaic_level2;
      Button btnMosaicLevel2 = rootView.findViewById(id);
      if (btnMosaicLevel2 == null) {
        break missingId;
      }

      id = R.id.btn_mosaic_level3;
      Button btnMosaicLevel3 = rootView.findViewById(id);
      if (btnMosaicLevel3 == null) {
        break missingId;
      }

      id = R.id.btn_pen_bitmap;
      ImageView btnPenBitmap = rootView.findViewById(id);
      if (btnPenBitmap == null) {
        break missingId;
      }

      id = R.id.btn_pen_copy;
      ImageView btnPenCopy = rootView.findViewById(id);
      if (btnPenCopy == null) {
        break missingId;
      }

      id = R.id.btn_pen_eraser;
      ImageView btnPenEraser = rootView.findViewById(id);
      if (btnPenEraser == null) {
        break missingId;
      }

      id = R.id.btn_pen_hand;
      ImageView btnPenHand = rootView.findViewById(id);
      if (btnPenHand == null) {
        break missingId;
      }

      id = R.id.btn_pen_mosaic;
      ImageView btnPenMosaic = rootView.findViewById(id);
      if (btnPenMosaic == null) {
        break missingId;
      }

      id = R.id.btn_pen_text;
      ImageView btnPenText = rootView.findViewById(id);
      if (btnPenText == null) {
        break missingId;
      }

      id = R.id.btn_set_color;
      ImageView btnSetColor = rootView.findViewById(id);
      if (btnSetColor == null) {
        break missingId;
      }

      id = R.id.btn_set_color_container;
      // Typed lookups recur for every container below. The declared local type must match the
      // view's actual class, or a subclass of it, in doodle_layout.
      FrameLayout btnSetColorContainer = rootView.findViewById(id);
      if (btnSetColorContainer == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.btn_zoomer;
      ImageView btnZoomer = rootView.findViewById(id);
      if (btnZoomer == null) {
        break missingId;
      }

      id = R.id.doodle_btn_brush_edit;
      ImageView doodleBtnBrushEdit = rootView.findViewById(id);
      if (doodleBtnBrushEdit == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = rootView.findViewById(id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.doodle_panel;
      FrameLayout doodlePanel = rootView.findViewById(id);
      if (doodlePanel == null) {
        break missingId;
      }

      id = R.id.doodle_seekbar_size;
      // The SeekBar must be a descendant of rootView carrying this id. findViewById searches the
      // root itself and its whole subtree, so nesting depth in the layout does not matter.
      SeekBar doodleSeekbarSize = rootView.findViewById(id);
      if (doodleSeekbarSize == null) {
        break missingId;
      }

      id = R.id.doodle_selectable_bottom;
      TextView doodleSelectableBottom = rootView.findViewById(id);
      if (doodleSelectableBottom == null) {
        break missingId;
      }

      id = R.id.doodle_selectable_edit;
      TextView doodleSelectableEdit = rootView.findViewById(id);
      if (doodleSelectableEdit == null) {
        break missingId;
      }

      // doodle_selectable_edit_container is a LinearLayout, while the neighbouring
      // doodle_selectable_* ids are TextViews. Each must keep its own type for the implicit casts
      // to succeed.
      id = R.id.doodle_selectable_edit_container;
      LinearLayout doodleSelectableEditContainer = rootView.findViewById(id);
      if (doodleSelectableEditContainer == null) {
        break missingId;
      }

      id = R.id.doodle_selectable_remove;
      TextView doodleSelectableRemove = rootView.findViewById(id);
      if (doodleSelectableRemove == null) {
        break missingId;
      }

      id = R.id.doodle_selectable_top;
      TextView doodleSelectableTop = rootView.findViewById(id);
      if (doodleSelectableTop == null) {
        break missingId;
      }

      id = R.id.doodle_title_bar;
      // Found as a plain View because its children are resolved by the nested binding, not here.
      View doodleTitleBar = rootView.findViewById(id);
      if (doodleTitleBar == null) {
        break missingId;
      }
      // DoodleTitleBarBinding.bind casts this view to FrameLayout and looks up its back, finish,
      // hide-panel, rotate and title children. A missing child throws from inside that call,
      // naming the child's id, so it is reported before any later id such as item_scale is
      // checked.
      DoodleTitleBarBinding binding_doodleTitleBar = DoodleTitleBarBinding.bind(doodleTitleBar);

      id = R.id.item_scale;
      // Lookups resume on rootView after the nested binding. An id that appears both inside the
      // title bar and elsewhere would resolve to whichever view findViewById reaches first.
      TextView itemScale = rootView.findViewById(id);
      if (itemScale == null) {
        break missingId;
      }

      id = R.id.mosaic_menu;
      LinearLayout mosaicMenu = rootView.findViewById(id);
      if (mosaicMenu == null) {
        break missingId;
      }

      id = R.id.paint_size_text;
      TextView paintSizeText = rootView.findViewById(id);
      if (paintSizeText == null) {
        break missingId;
      }

      id = R.id.pen_container;
      LinearLayout penContainer = rootView.findViewById(id);
      if (penContainer == null) {
        break missingId;
      }

      id = R.id.shape_container;
      LinearLayout shapeContainer = rootView.findViewById(id);
      if (shapeContainer == null) {
        break missingId;
      }

      id = R.id.size_container;
      // size_container is the last id in the order, so reaching the return below means the whole
      // layout matched.
      FrameLayout sizeContainer = rootView.findViewById(id);
      if (sizeContainer == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. Several parameters
      // share a type, such as ImageView or TextView, so a swapped pair would compile but bind the
      // wrong views.
      return new DoodleLayoutBinding((FrameLayout) rootView, btnArrow, btnFillCircle, btnFillRect,
          btnHandWrite, btnHollCircle, btnHollRect, btnLine, btnMosaicLevel1, btnMosaicLevel2,
          btnMosaicLevel3, btnPenBitmap, btnPenCopy, btnPenEraser, btnPenHand, btnPenMosaic,
          btnPenText, btnSetColor, btnSetColorContainer, btnUndo, btnZoomer, doodleBtnBrushEdit,
          doodleContainer, doodlePanel, doodleSeekbarSize, doodleSelectableBottom,
          doodleSelectableEdit, doodleSelectableEditContainer, doodleSelectableRemove,
          doodleSelectableTop, binding_doodleTitleBar, itemScale, mosaicMenu, paintSizeText,
          penContainer, shapeContainer, sizeContainer);
    }
    // Reached only through a break, so id is the first id whose lookup returned null. The message
    // carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
