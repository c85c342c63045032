/*
 * Drives a two-level navigation menu in a RecyclerView: parent rows hold a ParentsMenu whose icon
 * is loaded through Picasso, and child rows hold submenu Menu items. One click handler serves
 * every row. Each clickable view is tagged with its row's root view, so the handler can recover
 * the adapter position from the attached RecyclerView. A click either passes the Menu to the
 * registered OnMenuSelectedListener or toggles expansion, and expanding first collapses every
 * other expanded parent. onAttachedToRecyclerView must run before any click, since positions are
 * read from the stored RecyclerView.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.NavigationMenu.MenuHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.NavigationMenu.SubmenuHolder;
import com.belretra.viettelphone.listener.RecyclerItemClickListener;
import com.belretra.viettelphone.resource.ParentsMenu;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class ExpandableAdapter extends ExpandableRecyclerAdapter<MenuHolder, SubmenuHolder>
        implements RecyclerItemClickListener.OnItemClickListener, View.OnClickListener
{
    /**
     * Used both to inflate row layouts and as the Context source for Picasso in
     * onBindParentViewHolder.
     */
    private LayoutInflater mInflater = null;
    private OnMenuSelectedListener mListener = null;

    /**
     * Set in onAttachedToRecyclerView and dereferenced in onClick to turn a tagged row view into a
     * layout position.
     */
    private RecyclerView mRecyclerView = null;

    /**
     * Receives the Menu of a clicked row only when that menu is clickable and not the settings
     * root.
     */
    public interface OnMenuSelectedListener
    {
        void onMenuSelected( Menu menu );
    }

    public ExpandableAdapter( LayoutInflater inflater, List<ParentsMenu> satteliteMenus )
    {
        super( satteliteMenus );
        mInflater = inflater;
    }
    
    /**
     * Checks parent items only, so a logout entry nested as a child is not found; the cast through
     * a raw List lets each element be read as ParentsMenu in the loop.
     */
    public boolean isHasLogoutMenu(){
        List<ParentsMenu> mm = (List<ParentsMenu>) (List) getParentItemList();
        for (ParentsMenu parentsMenu : mm) {
            Menu menu = parentsMenu.getMenu();
            // Parents with a null Menu are skipped rather than failing.
            if(menu!=null && menu.isLogout()) return true;
        }
        return false;
    }

    @Override
    public MenuHolder onCreateParentViewHolder( ViewGroup parentViewGroup )
    {
        View convertView = null;
        convertView = mInflater.inflate( R.layout.item_menu, parentViewGroup, false );

        // The row-level listeners are cleared, so only the tagged title, expand button and logout
        // view route clicks to onClick.
        RelativeLayout root = (RelativeLayout) convertView.findViewById( R.id.root );
        root.setOnClickListener( null );
        root.setOnTouchListener( null );

        convertView.setClickable( false );
        convertView.setOnClickListener( null );
        convertView.setOnTouchListener( null );

        TextView menuTxt = (TextView) convertView.findViewById( R.id.menuTxt );
        ImageView btnExpand = (ImageView) convertView.findViewById( R.id.btnExpand );
        LinearLayout layoutTitle = (LinearLayout) convertView.findViewById( R.id.layoutTitle );
        LinearLayout btnLogout = (LinearLayout) convertView.findViewById( R.id.btnLogout );

        // Tagging each clickable child with the row root lets onClick call getChildLayoutPosition
        // on the row, whichever child was tapped.
        btnExpand.setTag( convertView );
        layoutTitle.setTag( convertView );
        btnLogout.setTag( convertView );
        menuTxt.setTag( convertView );

        layoutTitle.setOnClickListener( this );
        btnExpand.setOnClickListener( this );
        btnLogout.setOnClickListener( this );

        return new MenuHolder( convertView );
    }

    @Override
    public SubmenuHolder onCreateChildViewHolder( ViewGroup childViewGroup )
    {
        View convertView = null;
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied
        // as LayoutParams here.
        convertView = mInflater.inflate( R.layout.item_menu_child, null, false );

        convertView.setClickable( true );

        TextView menuTxt = (TextView) convertView.findViewById( R.id.menuTxt );
        LinearLayout layoutItem = (LinearLayout) convertView.findViewById( R.id.layoutItem );

        // The root tags itself, so in onClick the tagged view is the clicked view itself.
        convertView.setTag( convertView );
        menuTxt.setTag( convertView );
        layoutItem.setTag( convertView );

        convertView.setOnClickListener( this );

        return new SubmenuHolder( convertView );
    }

    /**
     * Clicks on the settings root menu are ignored.
     */
    private boolean disableMenu( Menu cMenu )
    {
        // A null tag means the menu is enabled; only the exact tag "setting_root" disables it.
        if ( cMenu.getTag() != null )
        {
            return cMenu.getTag().equals( "setting_root" );
        }
        return false;
    }

    @Override
    public void onBindParentViewHolder( MenuHolder parentViewHolder, int position,
            ParentListItem parentListItem )
    {
        ParentsMenu _satteliteItem = (ParentsMenu) parentListItem;

        // The name is taken in the configured language and shown in upper case for parent rows.
        parentViewHolder.menuTxt.setText( _satteliteItem.getMenu().getName( WindmillConfiguration.LANGUAGE ).toUpperCase() );

        Picasso pic = Picasso.with( mInflater.getContext() );
        // Holders are recycled, so the previous row's pending icon request is cancelled. This
        // stops a late bitmap from landing in this row.
        if ( parentViewHolder.logoTarget != null )
        {
            pic.cancelRequest( parentViewHolder.logoTarget );
        }
        Menu menu = _satteliteItem.getMenu();
        // Picasso keeps only a weak reference to a Target, so the holder keeps a strong reference
        // to this one for the load to complete.
        parentViewHolder.logoTarget = new LogoTarget( parentViewHolder, false );
        pic.load( PictureAPI.getInstance().getMenuIcon( menu.getId() ) )
           .into( parentViewHolder.logoTarget );

        parentViewHolder.btnExpanded.setVisibility(!_satteliteItem.hasChild() ? View.GONE : View.VISIBLE);
        if ( _satteliteItem.hasChild() )
        {
            parentViewHolder.btnExpanded.setVisibility( View.VISIBLE );
            parentViewHolder.btnLogout.setVisibility( View.GONE );
            parentViewHolder.layoutTitle.setVisibility( View.VISIBLE );
            
        }
        else
        {
            parentViewHolder.btnExpanded.setVisibility( View.GONE );

            // A logout parent hides its title and shows only the logout button, and hides that too
            // when the user is at LEVEL1.
            if ( menu.isLogout() )
            {
                parentViewHolder.layoutTitle.setVisibility( View.GONE );
                if ( AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL1 )
                {
                    parentViewHolder.btnLogout.setVisibility( View.VISIBLE );
                }
                else
                    parentViewHolder.btnLogout.setVisibility( View.GONE );
            }
            else
            {
                parentViewHolder.layoutTitle.setVisibility( View.VISIBLE );
                parentViewHolder.btnLogout.setVisibility( View.GONE );
            }
        }
    }

    @Override
    public void onBindChildViewHolder( SubmenuHolder childViewHolder, int position, Object childListItem )
    {
        Menu submenu = (Menu) childListItem;

        View bottomSpace = childViewHolder.itemView.findViewById( R.id.bottomSpace );
        // The bottom spacer is shown only under the last child of a group.
        if ( submenu.isLast() )
        {
            bottomSpace.setVisibility( View.VISIBLE );
        }
        else
            bottomSpace.setVisibility( View.GONE );

        childViewHolder.menuTxt.setText( submenu.getName( WindmillConfiguration.LANGUAGE ) );
    }

    @Override
    public void onItemClick( final View view, final int position )
    {
        // Only logs; clicks are handled through onClick instead.
        Log.e( "onItemClick", "OK" );
    }

    @Override
    public void onLongItemClick( View view, int position )
    {
    }

    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView )
    {
        super.onAttachedToRecyclerView( recyclerView );
        mRecyclerView = recyclerView;
    }

    @Override
    public Object getListItem( int position )
    {
        return super.getListItem( position );
    }

    @Override
    public void onClick( View view )
    {
        // Views without a row tag are ignored.
        View parentView = (View) view.getTag();
        if ( parentView == null )
            return;

        // This is a layout position that counts both parent and visible child rows, the same index
        // space that getListItem uses.
        int position = mRecyclerView.getChildLayoutPosition( parentView );
        // The expand button always toggles; any other view resolves the row's item first.
        if ( view.getId() == R.id.btnExpand )
        {
            onClickExpand( position );

        }
        else
        {
            Object item = getListItem( position );

            Menu menu;
            // A ParentWrapper marks a parent row; any other item is a child and is cast directly
            // to Menu.
            if ( item instanceof ParentWrapper )
            {
                ParentsMenu parent = (ParentsMenu) ((ParentWrapper) item).getParentListItem();
                menu = parent.getMenu();
            }
            else
            {
                menu = (Menu) item;
            }

            if ( disableMenu( menu ) )
                return;

            // A non-clickable menu toggles its group instead, so tapping the title of a group
            // header opens or closes it.
            if ( menu.isClickable() )
            {
                if ( mListener != null )
                {
                    mListener.onMenuSelected( menu );
                }
            }
            else
            {
                onClickExpand( position );
            }
        }
    }

    public void onClickExpand( int clickPosition )
    {
        // preItem records the last expanded parent collapsed in the loop, and subItemsCount
        // records its child count; both stay -1 if none was open.
        int preItem = -1;
        int subItemsCount = -1;
        int start = 0;
        int end = getItemCount();
        
        // collapse every other expanded parent
        for (int i = start; i < getItemCount(); i++) {
            if(i!=clickPosition){
                Object item = getListItem( i );
                if ( item instanceof ParentWrapper )
                {
                    ParentWrapper parentWrapper = (ParentWrapper) item;
                    ParentListItem parent = parentWrapper.getParentListItem();
                    if ( parentWrapper.isExpanded() )
                    {
                        preItem = i;
                        subItemsCount = ((ParentsMenu) parent).getChildItemList().size();
                        collapseParent( parent );
                    }
                }
            }
        }
        
        // shift the clicked position by the children removed above it
        int curPosition = -1;
        // Example: the parent at 0 is expanded with children at 1 to 3, and the user clicks the
        // parent at 4. Collapsing removes 3 rows, so the clicked parent is now at 4 - 3 = 1. A
        // parent collapsed below the click does not move it.
        if( preItem>=0 && preItem<=clickPosition){
            curPosition = clickPosition-subItemsCount;
        }else{
            curPosition = clickPosition;
        }
        Object item = getListItem( curPosition );
        // If the adjusted position is a child row, nothing is toggled.
        if ( item instanceof ParentWrapper )
        {
            ParentWrapper parentWrapper = (ParentWrapper) item;
            ParentListItem parent = parentWrapper.getParentListItem();
            if ( parentWrapper.isExpanded() )
            {
                collapseParent( parent );
            }
            else
            {
                expandParent( parent );
            }
        }
        // Rebinds every row after the structural changes, which also refreshes the expand and
        // logout visibilities.
        notifyDataSetChanged();
    }


    public void setOnMenuSelectedListener( OnMenuSelectedListener listener )
    {
        mListener = listener;
    }

    /**
     * Shows the loaded bitmap in the holder's icon and hides the icon while loading and on
     * failure.
     */
    public class LogoTarget implements Target
    {
        private final MenuHolder mHolder;
        private boolean isFocused = false;

        LogoTarget( MenuHolder holder, boolean isFocused )
        {
            mHolder = holder;
            this.isFocused = isFocused;
        }

        @Override
        public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
        {
            mHolder.menuIcon.setVisibility( View.VISIBLE );
            mHolder.menuIcon.setImageBitmap( bitmap );
        }

        @Override
        public void onBitmapFailed( Drawable errorDrawable )
        {
            mHolder.menuIcon.setVisibility( View.GONE );
        }

        @Override
        public void onPrepareLoad( Drawable placeHolderDrawable )
        {
            // The icon is hidden while loading, so a recycled holder does not briefly show the
            // previous row's icon.
            mHolder.menuIcon.setVisibility( View.GONE );
        }
    }
}
