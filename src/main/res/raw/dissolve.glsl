// Dissolve: cross-fade from the first image to the second over the duration.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
gl_FragColor=mix(a,b,t);
}
