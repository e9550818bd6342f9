// Georgia: warm, slightly brighter tones.
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
vec3 w=c.rgb*vec3(1.10,1.02,0.88)+vec3(0.03,0.02,0.0);
gl_FragColor=vec4(clamp(w,0.0,1.0),c.a);
}
