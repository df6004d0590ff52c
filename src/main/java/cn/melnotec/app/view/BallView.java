/*
 * Draws one bubble image per item, each bouncing inside the view, and reports which item was
 * tapped. set_data supplies the bitmaps and their ids. initpaint then sizes each ball, gives it a
 * random position and velocity, and prescales the images. onDraw paints every ball, rebuilds the
 * square hit regions from the current positions, moves the balls and schedules the next frame.
 * onTouchEvent maps the touch point into view coordinates and compares the ball hit on down with
 * the ball hit on up; when they match, it passes that ball's path_index entry to the Icon_click
 * listener.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.melnotec.app.entity.BallView_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingDetailActivity2;

import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BallView extends View
{
    /**
     * Number of balls, set from bitmapList's size in initpaint.
     */
    private int mCount = 0;
    /**
     * Both speed bounds are 40, so nextInt(40 - 40 + 1) is always 0 and each speed component is (0
     * + 5) / 10 = 0.5 pixels per frame.
     */
    private int minSpeed = 40;
    private int maxSpeed = 40;
    /**
     * initpaint reads the size, so radii depend on when it runs: with the default 120 the radius
     * is 120 / 16 = 7.
     */
    private int mWidth = 120;
    private int mHeight = 120;
    private Random mRandom = null;
    public  Ball[]  mBalls = null;
    Paint paint2 = new Paint();
    Paint paint3 = new Paint();
    Matrix mMapMatrix = null;
    /**
     * Ball index hit on ACTION_DOWN; -1 means no ball.
     */
    int touchFlag = -1;
    /**
     * Ball index under the finger at the latest event; -1 means no ball.
     */
    int currentFlag = -1;
    List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Per-ball icons scaled to fit inside the bubble, in the same order as mBalls.
     */
    List<Bitmap>bitmapList2=new ArrayList<Bitmap>();
    /**
     * Ids reported on click, in the same order as bitmapList.
     */
    List<Integer> path_index = new ArrayList<Integer>();
    Bitmap bitmap,bitmap2;
   /**
    * Rebuilt on every draw, so taps are tested against the positions last painted.
    */
   List<BallView_entity> regionList;
    private int maxRadius;
    private int minRadius;


    public BallView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // bitmapList is still the empty field list here, so this creates zero balls until set_data
        // supplies bitmaps.
        initpaint();
    }   
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = resolveSize(mWidth,widthMeasureSpec);
        // resolveSize keeps the default 120 under an unspecified spec and otherwise takes the
        // measured size, capped by an at-most limit.
        mHeight = resolveSize(mHeight,heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        long startTime = System.currentTimeMillis();
        // A fresh list each frame drops the regions of earlier positions.
        regionList=new ArrayList<BallView_entity>();
        paint3.setTextSize(50f);
        paint3.setColor(Color.BLACK);
        for(int i=0;i<mCount;++i)
        {
            Ball ball = mBalls[i];

            canvas.drawBitmap(bitmap,ball.cx-ball.radius,ball.cy-ball.radius,paint2);
            // The icon is scaled 20px smaller than the bubble, so offsetting it by 10px on each
            // axis centres it.
            canvas.drawBitmap(bitmapList2.get(i),ball.cx-ball.radius+10,ball.cy-ball.radius+10,paint2);
            BallView_entity entity=new BallView_entity();
            Region r = new Region();//点击区域
            // The hit area is the ball's square bounding box, not the circle, so taps near the
            // corners still count.
            r.set((int)(ball.cx-ball.radius), (int)(ball.cy-ball.radius),(int)(ball.cx+ball.radius),(int)(ball.cy+ball.radius));
            entity.setId(i);
            entity.setRegion(r);
            regionList.add(entity);
        }
        
        // Balls move after they are drawn, so this frame's regions match what is on screen.
        for(int i=0;i<mCount;++i)
        {
            Ball ball = mBalls[i];
            collisionDetectingAndChangeSpeed(ball); //碰撞检测算法, 检测当前小球是否与四边碰撞，如果碰撞，速度切换为负数来实现与反方向运行
            ball.move(); //移动
        }

        
        long stopTime = System.currentTimeMillis();
        // Delay is |elapsed - 30| ms: a 5 ms draw waits 25 ms, and a 40 ms draw waits 10 ms.
        postInvalidateDelayed(Math.abs(stopTime-startTime-30)); //启动视图更新, 会导致当前的ondraw方法再次被回调
    }
    
    /**
     * 检测当前小球是否与四边碰撞，如果碰撞，速度切换为负数来实现与反方向运行
     * @param ball
     */
    public void collisionDetectingAndChangeSpeed(Ball ball)
    {
        int left= getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();
        float vx = ball.vx ;
        float vy = ball.vy;
        // Adding left to both sides cancels, so this tests ball.left() <= 0. The later branches
        // compare against the view's width and height. Only the first matching edge flips per
        // call. The sign check stops a ball already past an edge from flipping back on every
        // frame.
        if((ball.left()+left <= left && vx<0))  { //碰到左边，反弹
            ball.vx = -ball.vx;
        }
        else if((ball.top()+top <= top && vy<0)) {   //碰到上边，反弹
            ball.vy = -ball.vy;
        }
        else if((ball.right()+left >= right && vx >0)) { //碰到右边，向左反弹
            ball.vx = -ball.vx;
        }
        else if((ball.bottom()+top >= bottom && vy >0)){
            ball.vy = -ball.vy;
        }
    }
    /**
     * Scales to exactly newWidth x newHeight with filtering and does not keep the aspect ratio:
     * for example, 200x100 to 50x50 uses scales 0.25 and 0.5.
     */
    public Bitmap getbitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shifts screen coordinates by this view's left and top, then by
        // ChangJingDetailActivity2's static scrollY and its header and tab heights, so the result
        // follows that activity's scroll and layout.
        float[] pts = new float[]{
                event.getRawX() - this.getLeft()-20,
                event.getRawY() - this.getTop() + ChangJingDetailActivity2.scrollY
                        - DensityUtil.dp2px(ChangJingDetailActivity2.top_height) - ChangJingDetailActivity2.tab_height
        }; //触摸点换算到本视图中的坐标
        Log.e("getTop",""+this.getTop());
        mMapMatrix.mapPoints(pts); //根据画布矩阵, 由原始像素坐标得到在画布下的坐标
        int x = (int)pts[0];
        int y = (int)pts[1];
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchFlag = getTouchedPath(x,y);
                currentFlag = touchFlag;
                break;
            case MotionEvent.ACTION_UP:
                currentFlag = getTouchedPath(x,y);
                // A click fires only when down and up land on the same ball; both flags are then
                // reset so the next gesture starts fresh.
                if(touchFlag == currentFlag && currentFlag != -1)
                {
                    if(icon_click!=null){
                    // currentFlag is a ball index, which path_index turns into the caller's id.
                    icon_click.click(path_index.get(currentFlag));
                    }
                }
                currentFlag = -1;
                touchFlag = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                currentFlag = getTouchedPath(x,y);
                break;
            case MotionEvent.ACTION_CANCEL:
                currentFlag = -1;
                touchFlag = -1;
                break;
        }
        // Returning true for every event keeps the later MOVE and UP events of the gesture coming
        // to this view.
        return true;
    }

    public int getTouchedPath(int x, int y)
    {
        int index=-1;
        // Keeps the last match, so where regions overlap the later ball wins. Region ids equal
        // list positions, so the result is a ball index or -1.
        for(int i=0;i<regionList.size();i++){
           if (regionList.get(i).getRegion().contains(x, y)){
               index=regionList.get(i).getId();
           }
    }

        return index;
    }
    private Icon_click icon_click;

    public interface Icon_click {
         void click(int index_id);
    }

    public void setListener(Icon_click icon_click) {
        this.icon_click = icon_click;
   }
    
    /**
     * Replaces the data and rebuilds every ball, so positions and speeds are randomised again.
     * bitmaps and path_id are matched by index. postInvalidate lets this be called off the UI
     * thread.
     */
    public synchronized void set_data(List<Bitmap> bitmaps,List<Integer> path_id) {
       this.bitmapList = bitmaps;
        this.path_index = path_id;
        initpaint();
        postInvalidate();
    }
    /**
     * 初始化画笔
     */
    public void initpaint(){

        mCount = bitmapList.size();
        mMapMatrix = new Matrix();
        mRandom = new Random(); //用于生成伪随机数
        mBalls = new Ball[mCount];

        for(int i = 0 ; i < mCount ; ++i) {
            mBalls[i] = new Ball(); //创建新的小球
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); //创建抗锯齿画笔
            paint.setStyle(Paint.Style.FILL);  //填充模式
            paint.setAlpha(180);               //透明度
            paint.setStrokeWidth(0f);
            paint.setTextSize(30);


            // Each speed component gets a random sign below, so balls start heading in any
            // diagonal direction.
            float vx =(float)( mRandom.nextInt(maxSpeed - minSpeed + 1) + 5)/10 ;    //速度
            float vy =(float)( mRandom.nextInt(maxSpeed - minSpeed + 1) + 5)/10 ;
            mBalls[i].paint = paint;
            mBalls[i].vx = (mRandom.nextBoolean()? vx : -vx); //随机方向的x轴速度
            mBalls[i].vy = (mRandom.nextBoolean()? vy : -vy);
        }
        maxRadius = mWidth / 12;
        minRadius = maxRadius / 2;

        bitmapList2=new ArrayList<Bitmap>();
        for(int i = 0 ; i < mBalls.length ;i++) {
            // Every ball shares the radius width / 16: for example, 480 wide gives 30.
            mBalls[i].radius = mWidth / 16;
            // nextInt(width - 2r) + r puts the centre between r and width - r - 1, so the ball
            // starts fully inside the view.
            mBalls[i].cx =mRandom.nextInt(mWidth-mBalls[i].radius*2)+mBalls[i].radius;
            mBalls[i].cy =mRandom.nextInt(mHeight-mBalls[i].radius*2)+mBalls[i].radius;
            // Sizes come from ball 0's radius, which is the same for all balls; the icon is 20px
            // smaller than the bubble.
            bitmap2= getbitmap(bitmapList.get(i),mBalls[0].radius*2-20,mBalls[0].radius*2-20);
            // The bubble image is decoded and scaled again on each pass at the same size; the last
            // one is kept for every ball.
            bitmap=getbitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_paopao),mBalls[0].radius*2,mBalls[0].radius*2);
            bitmapList2.add(bitmap2);
        }




    }
    
    /**
     * The position is the centre; left, right, top and bottom give the integer bounding box used
     * for bouncing.
     */
    class Ball
    {
        int radius; //半径
        float vx; //正或负 当前小球x轴速度
        float vy;
        Paint paint; //画笔
        float cx;   //当前小球的圆心x坐标
        float cy;
        /**
         * Advances by one frame's velocity; onDraw calls this once per frame after the collision
         * check.
         */
        void move(){  //小球移动
            cx += vx;
            cy += vy;

        }
        int left(){
            return (int)(cx - radius);
        }
        int right(){
            return (int)(cx + radius);
        }
        int bottom(){
            return (int)(cy + radius);
        }
        int top(){
            return (int)(cy - radius);
        }
    } 
}
