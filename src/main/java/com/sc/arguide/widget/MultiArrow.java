/*
 * Draws the route ahead as chevrons on the floor every frame. onDrawFrame takes a snapshot of the
 * route and the segment index, places the eye from the two rotations, then calls drawLeg for the
 * rest of the current segment and for the segments that follow. A four-element walk array carries
 * the running end point, the offset of the next arrow and the metres already covered from one leg
 * to the next, so arrow spacing stays even across turns.
 */
package com.sc.arguide.widget;

import android.opengl.GLU;

import com.sc.arguide.bean.ARGuidePo;
import com.sc.arguide.utils.ARServiceUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 实景导航箭头：在地面上沿路线画一串箭头，从用户所在路段起，到下一转向点后沿后续路段继续，
 * 遇到换楼层或画满 MAX_LENGTH 米为止；背景透明，叠在相机画面上。
 * 世界坐标以用户为原点：x 向东，y 向北，z 向上，单位米。
 */
public class MultiArrow extends AbstractMyRender {

    /**
     * Metres from the eye down to the floor; the translation in onDrawFrame puts the z = 0 plane
     * this far below the viewer.
     */
    private static final float EYE_HEIGHT = 1.5f;
    /**
     * The gap between arrows, and also the distance of the first arrow ahead of the user.
     */
    private static final float ARROW_SPACING = 1.5f;
    private static final float MAX_LENGTH = 20f;
    /**
     * One chevron lying on the floor, pointing north: tip, left wing, notch and notch, right
     * wing, tip.
     */
    private static final float[] CHEVRON = {
            0f, 0.4f, 0f, -0.35f, -0.2f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0.35f, -0.2f, 0f, 0f, 0.4f, 0f};
    private final FloatBuffer chevron;

    public MultiArrow() {
        // A direct buffer in native byte order with 4 bytes per float, as glVertexPointer needs
        // for a client-side vertex array.
        chevron = ByteBuffer.allocateDirect(CHEVRON.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes each draw start reading from the first vertex.
        chevron.put(CHEVRON).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // transparent, so the camera picture below shows through
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Math.max keeps the aspect ratio finite if the surface reports a height of 0.
        GLU.gluPerspective(gl, 60f, (float) width / Math.max(height, 1), 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Each volatile field is read once into a local, so the bounds check and the drawing below
        // use the same values even if the page changes them during the frame.
        List<ARGuidePo> route = arGuidePos;
        int seq = firstSeq;
        // Until a segment inside the route has been matched, the frame is only cleared.
        if (route == null || seq < 0 || seq >= route.size()) {
            return;
        }
        // world to eye: turn by the heading about the vertical, then tilt by the pitch
        gl.glLoadIdentity();
        // OpenGL applies the transform given last to the vertices first: points are lowered by the
        // eye height, turned by the heading about z, then tilted about x.
        gl.glRotatef(xrotate, 1f, 0f, 0f);
        gl.glRotatef(zrotate, 0f, 0f, 1f);
        gl.glTranslatef(0f, 0f, -EYE_HEIGHT);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, chevron);
        gl.glColor4f(0.18f, 0.5f, 0.93f, 0.85f);

        // Starting the offset at ARROW_SPACING puts the first arrow 1.5 m ahead of the user rather
        // than underfoot.
        float[] walk = {0f, 0f, ARROW_SPACING, 0f}; // x, y, offset of the next arrow, metres drawn
        // The first leg follows the current segment's azimuth, but only for firstDistance, the
        // part of the segment still ahead.
        drawLeg(gl, walk, route.get(seq).getAzimuth(), (float) firstDistance);
        int next = ARServiceUtils.getNextSeq(route, seq);
        // on the last stretch firstDistance already reaches the end
        for (int i = next; next < route.size() - 1 && i < route.size() && walk[3] < MAX_LENGTH; i++) {
            // A floor change ends the chain, so the arrows never continue onto another floor.
            if (route.get(i).isChangeFloor()) {
                break;
            }
            drawLeg(gl, walk, route.get(i).getAzimuth(), (float) route.get(i).getDistance());
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Draws the arrows of one straight stretch starting at walk's point and moves the point to the
     * stretch's end.
     */
    private void drawLeg(GL10 gl, float[] walk, double azimuth, float length) {
        // Azimuths run clockwise from north, so sin gives the east step and cos the north step:
        // 90° gives dx = 1, dy = 0.
        double radians = Math.toRadians(azimuth);
        float dx = (float) Math.sin(radians);
        float dy = (float) Math.cos(radians);
        float d = walk[2];
        // Example: walk[2] = 1.5, length = 4 and walk[3] = 0 draw arrows at 1.5 and 3.0; d stops
        // at 4.5, so walk[2] becomes 0.5. A leg shorter than walk[2] draws nothing and only uses
        // up part of the offset.
        for (; d <= length && walk[3] + d <= MAX_LENGTH; d += ARROW_SPACING) {
            gl.glPushMatrix();
            gl.glTranslatef(walk[0] + dx * d, walk[1] + dy * d, 0f);
            // the chevron points north; azimuths turn clockwise
            gl.glRotatef((float) -azimuth, 0f, 0f, 1f);
            // Six vertices form the chevron's two triangles.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
            gl.glPopMatrix();
        }
        walk[0] += dx * length;
        walk[1] += dy * length;
        walk[2] = d - length;
        // The full leg length is counted even when MAX_LENGTH cut its arrows short, so the loop in
        // onDrawFrame then stops.
        walk[3] += length;
    }
}
